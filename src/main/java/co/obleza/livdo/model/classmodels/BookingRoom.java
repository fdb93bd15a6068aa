/*
 * Describes one bookable time slot: booked state, start time and display name come from JSON, and
 * is_selected, which has no annotation, maps to an "is_selected" key under default naming. The
 * start time is a boxed Double, so it is null when absent and unboxing it throws.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class BookingRoom {
    private boolean is_selected;

    public boolean isBooked() {
        return is_booked;
    }

    @SerializedName("is_booked")
    private boolean is_booked;

    public boolean isSelected() {
        return is_selected;
    }

    public void setIsSelected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    @SerializedName("start_time")
    private Double start_time;

    public Double getStartTime() {
        return start_time;
    }

    public String getSlotName() {
        return slot_name;
    }

    public void setIsBooked(boolean is_booked) {
        this.is_booked = is_booked;
    }

    public void setSlotName(String slot_name) {
        this.slot_name = slot_name;
    }

    /**
     * The slot name is filled from the "display_name" key.
     */
    @SerializedName("display_name")
    private String slot_name;

    public void setStartTime(Double start_time) {
        this.start_time = start_time;
    }
}
