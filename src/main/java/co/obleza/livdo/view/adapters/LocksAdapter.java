/*
 * Lists locks by alias and battery level and unlocks a lock when its icon is tapped. If the lock
 * is already connected over Bluetooth, the tap sends the unlock at once through the
 * application-wide lock API. Admin locks use admin credentials and other locks use user
 * credentials. If the lock is not connected, the tap only starts a connection and records in the
 * shared BleSession that a click unlock is pending for that lock's MAC.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obleza.livdo.MainLockApplication;
import co.obleza.livdo.R;
import co.obleza.livdo.lock.BleSession;
import co.obleza.livdo.lock.Lock;
import co.obleza.livdo.lock.Operation;
import co.obleza.livdo.utils.Constants;

import java.util.ArrayList;

public class LocksAdapter extends RecyclerView.Adapter<LocksAdapter.MyViewHolder> {

    private ArrayList<Lock> locks;
    Context mcontext;
    private BleSession bleSession;

    public LocksAdapter(ArrayList<Lock> locks) {
        this.locks = locks;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_locks, parent, false);
        mcontext=parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Lock lock = locks.get(position);
        System.out.println("asdf "+lock.getLockAlias()+" "+lock.getElectricQuantity());
        holder.lockname_TV.setText(lock.getLockAlias());
        // Concatenating "" turns the battery value into a String for display.
        holder.battery_TV.setText(lock.getElectricQuantity()+"");
        // Read again on every bind from the application-wide session, so all rows share the same
        // object.
        bleSession = MainLockApplication.bleSession;

        // The lambda captures this row's lock, so a tap acts on the lock bound here.
        holder.lock.setOnClickListener(v -> {
            if (MainLockApplication.mTTLockAPI.isConnected(lock.getLockMac())) {
                // Admins unlock with the admin password and the current time in milliseconds;
                // other users unlock with their key's start and end dates.
                if (lock.isAdmin()) {
                    MainLockApplication.mTTLockAPI.unlockByAdministrator(null, Constants.open_id,
                            lock.getLockVersion(), lock.getAdminPwd(), lock.getLockKey(),
                            lock.getLockFlagPos(), System.currentTimeMillis(),
                            lock.getAesKeyStr(), lock.getTimezoneRawOffset());
                } else {
                    MainLockApplication.mTTLockAPI.unlockByUser(null, Constants.open_id,
                            lock.getLockVersion(), lock.getStartDate(), lock.getEndDate(),
                            lock.getLockKey(), lock.getLockFlagPos(), lock.getAesKeyStr(),
                            lock.getTimezoneRawOffset());
                }
            } else {
                // No unlock is sent on this tap. After connect is called, the session is marked
                // with CLICK_UNLOCK and this lock's MAC.
                MainLockApplication.mTTLockAPI.connect(lock.getLockMac());
                bleSession.setOperation(Operation.CLICK_UNLOCK);
                bleSession.setLockmac(lock.getLockMac());
            }
        });

    }

    @Override
    public int getItemCount() {
        return locks.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView lockname_TV, battery_TV;
        ImageView lock;

        public MyViewHolder(View view) {
            super(view);
            lockname_TV = view.findViewById(R.id.lockname);
            battery_TV = view.findViewById(R.id.battery);
            lock = view.findViewById(R.id.list_lock);

        }

    }
}
