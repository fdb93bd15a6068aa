/*
 * Shows the signed-in user's door locks by chaining network calls: it logs the user into the lock
 * service, and if that login reports failure it registers the user and logs in again, then fetches
 * the user's lock keys. Each call runs on the IO scheduler and its result is handled on the main
 * thread, and each success handler starts the next call. The login handler stores the tokens and
 * open id both in this activity and in the static Constants fields. The lock list fills the
 * adapter's backing list and replaces the local key store. A loading panel stays visible until a
 * handler that ends the chain hides it.
 */
package co.obleza.livdo.view.activities;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.lock.DbService;
import co.obleza.livdo.lock.KeyObj;
import co.obleza.livdo.lock.Lock;
import co.obleza.livdo.model.classmodels.UserDetails;
import co.obleza.livdo.model.requests.RegisterUserLockRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.LoginUserLockResponse;
import co.obleza.livdo.model.responses.ShowLocksResponse;
import co.obleza.livdo.network.RetrofitRestRepositoryLock;
import co.obleza.livdo.network.RetrofitRestrepositoryLockUrl;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.LocksAdapter;

import com.ttlock.bl.sdk.util.GsonUtil;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DoorAccessActivity extends AppCompatActivity {

    /**
     * Backing list shared with itemsAdapter; handleShowLocksResponse refills this same instance in
     * place so the adapter never needs replacing.
     */
    ArrayList<Lock> locks = new ArrayList<>();
    LocksAdapter itemsAdapter;
    RecyclerView recyclerView;

    CompositeSubscription compositeSubscription;
    /**
     * One request object reused by both calls: registerUserLock adds the name to the same instance
     * that loginUserLock fills.
     */
    RegisterUserLockRequest registerUserLockRequest = new RegisterUserLockRequest();
    String access_token;
    ImageView ic_not_found;
    TextView not_found_message_TV;
    LinearLayout loader;
    String refresh_token;
    int open_id;
    /**
     * Replaced in onCreate by the instance held in MainActivity, so this initial object is only a
     * placeholder until then.
     */
    UserDetails userDetails = new UserDetails();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dooraccess);


        ic_not_found = (ImageView) findViewById(R.id.ic_not_found);
        not_found_message_TV = (TextView) findViewById(R.id.not_found_message);

        loader = (LinearLayout) findViewById(R.id.loader);
        // Shown at start and hidden only by the handler that ends the login, register and list
        // chain, on success or failure.
        loader.setVisibility(View.VISIBLE);

        // The adapter wraps the locks list itself, so clearing or filling that list and then
        // calling notifyDataSetChanged refreshes the rows.
        itemsAdapter = new LocksAdapter(locks);

        recyclerView = (RecyclerView) findViewById(R.id.rview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        // The login and register requests read the mobile number, email and name from this object,
        // so MainActivity.userDetails must already be set when this screen opens.
        userDetails = MainActivity.userDetails;

        loginUserLock();



    }


    protected void loginUserLock(){

        registerUserLockRequest.setMobile(userDetails.getMobile_no());
        registerUserLockRequest.setPassword(userDetails.getEmail());

        // Each request replaces compositeSubscription with a fresh instance rather than adding to
        // the previous one.
        compositeSubscription  = new CompositeSubscription();

        // subscribeOn puts the request on the IO scheduler and observeOn delivers the result on
        // the main thread, so the handlers can touch views directly.
        compositeSubscription.add(
                RetrofitRestRepositoryLock.getRetrofit().loginUserLock(registerUserLockRequest)

                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleLoginUserResponse,this::handleErrorLoginUserResponse));

    }

    protected void handleLoginUserResponse(LoginUserLockResponse loginUserLockResponse){

        // On failure the code falls through to registration, whose success handler calls
        // loginUserLock again.
        if(loginUserLockResponse.isSuccess()){

            access_token = loginUserLockResponse.getData().getAccess_token();
            refresh_token = loginUserLockResponse.getData().getRefresh_token();
            open_id = loginUserLockResponse.getData().getOpenid();

            // Copied into the static Constants fields so code that reads Constants sees the tokens
            // from the latest login.
            Constants.access_token = access_token;
            Constants.refresh_token = refresh_token;
            Constants.open_id = open_id;

            // showLocks reads the access_token field, so it has to run after the assignments
            // above.
            showLocks();

        }else {

            registerUserLock();

        }

        // Runs after both branches, so the server message is printed whether login succeeded or
        // not.
        System.out.println("asdf jhgf "+loginUserLockResponse.getMessage());

    }

    protected void handleErrorLoginUserResponse(Throwable th){

        Log.e("asdf",String.valueOf(th.getLocalizedMessage()));
        Toast.makeText(getApplicationContext(),"Some error occurred",Toast.LENGTH_LONG).show();
        // A transport error ends the chain here, so the loader is hidden and no locks are loaded.
        loader.setVisibility(View.INVISIBLE);

    }

    protected void registerUserLock(){

        registerUserLockRequest.setMobile(userDetails.getMobile_no());
        registerUserLockRequest.setPassword(userDetails.getEmail());
        registerUserLockRequest.setName(userDetails.getName());

        compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(
                RetrofitRestRepositoryLock.getRetrofit().registerUserLock(registerUserLockRequest)

                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleRegisterUserLockResponse,this::handleErrorRegisterUserLockResponse));


    }

    protected void handleRegisterUserLockResponse(APIResponse apiResponse){

        if(apiResponse.isSuccess()){

            loginUserLock();

        }else {

            // A rejected registration ends the chain and leaves the list as it was.
            loader.setVisibility(View.INVISIBLE);

        }

        System.out.println("asdf jhgooio "+apiResponse.getMessage());
    }


    protected void handleErrorRegisterUserLockResponse(Throwable th){

        Toast.makeText(getApplicationContext(),"Some error occurred",Toast.LENGTH_LONG).show();
        loader.setVisibility(View.INVISIBLE);

    }

    protected void showLocks(){

        // The request uses the access_token field, so it only makes sense after a successful login
        // has set it.
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(
                RetrofitRestrepositoryLockUrl.getRetrofit().showLocks(Constants.CLIENT_ID,access_token,0L,System.currentTimeMillis())

                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleShowLocksResponse,this::handleErrorShowLocksResponse));

    }

    protected void handleShowLocksResponse(ShowLocksResponse showLocksResponse){

        // Cleared first so a new result never appends to an earlier one.
        locks.clear();

        try{
            ArrayList<KeyObj> list = new ArrayList<>();

            // If getData returns null, addAll throws; the catch below logs it, and the loader is
            // still hidden after the try block.
            list.addAll(showLocksResponse.getData());

            // An empty result only shows the not-found icon and message; the local key store is
            // left as it was.
            if(list.size() == 0){

                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No locks found.");

            }else {

                ic_not_found.setVisibility(View.GONE);
                not_found_message_TV.setVisibility(View.GONE);

                locks.addAll(convert2DbModel(showLocksResponse.getData()));

                // The stored keys are deleted before the new list is saved, so the store ends up
                // holding exactly this response; reversing the order would wipe the fresh keys.
                DbService.deleteAllKey();
                DbService.saveKeyList(locks);

                recyclerView.getAdapter().notifyDataSetChanged();

                // Once at least one lock is listed, Bluetooth is switched on if it is off.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (!adapter.isEnabled()) {
                    adapter.enable();
                }
                System.out.println("asdf jhgf fxrs " + list.size());

            }



        }catch (Exception e){

            Log.e("asdf locks show",String.valueOf(e.getLocalizedMessage()));

        }



        // Reached after a list, an empty result or a caught exception, so the loader always goes
        // away once a response arrives.
        loader.setVisibility(View.INVISIBLE);


    }

    protected void handleErrorShowLocksResponse(Throwable th){

        Log.e("asdf lock",String.valueOf(th.getLocalizedMessage()));
        Toast.makeText(getApplicationContext(),"Some error occurred",Toast.LENGTH_LONG).show();
        loader.setVisibility(View.INVISIBLE);

    }


    /**
     * Copies every KeyObj field by field into a new Lock in input order; lockVersion is stored as
     * its Gson JSON string. Null or empty input gives an empty list, not null.
     */
    private static ArrayList<Lock> convert2DbModel(ArrayList<KeyObj> data) {

        ArrayList<Lock> list = new ArrayList<>();

        if (data != null && data.size() > 0) {

            for (KeyObj obj : data) {
                Lock dbmodel = new Lock();

                dbmodel.setUserType(obj.userType);
                dbmodel.setKeyStatus(obj.keyStatus);
                dbmodel.setLockId(obj.lockId);
                dbmodel.setKeyId(obj.keyId);
                dbmodel.setLockVersion(GsonUtil.toJson(obj.lockVersion));
                dbmodel.setLockName(obj.lockName);
                dbmodel.setLockAlias(obj.lockAlias);
                dbmodel.setLockMac(obj.lockMac);
                dbmodel.setElectricQuantity(obj.electricQuantity);
                dbmodel.setLockFlagPos(obj.lockFlagPos);
                dbmodel.setAdminPwd(obj.adminPwd);
                dbmodel.setLockKey(obj.lockKey);
                dbmodel.setNoKeyPwd(obj.noKeyPwd);
                dbmodel.setDeletePwd(obj.deletePwd);
                dbmodel.setPwdInfo(obj.pwdInfo);
                dbmodel.setTimestamp(obj.timestamp);
                dbmodel.setAesKeyStr(obj.aesKeyStr);
                dbmodel.setStartDate(obj.startDate);
                dbmodel.setEndDate(obj.endDate);
                dbmodel.setSpecialValue(obj.specialValue);
                dbmodel.setTimezoneRawOffset(obj.timezoneRawOffset);
                dbmodel.setKeyRight(obj.keyRight);
                dbmodel.setKeyboardPwdVersion(obj.keyboardPwdVersion);
                dbmodel.setRemoteEnable(obj.remoteEnable);
                dbmodel.setRemarks(obj.remarks);

                list.add(dbmodel);

            }
        }


        return list;
    }

    /**
     * Makes the toolbar up arrow behave like the back button; returning true marks the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }
}
