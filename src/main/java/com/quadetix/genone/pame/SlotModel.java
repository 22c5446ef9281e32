/*
 * Holds one slot record as seven strings with plain accessors, plus a comparator that orders
 * records by slot number.
 */
package com.quadetix.genone.pame;

import java.util.Comparator;

public class SlotModel {
    /**
     * Package-private, so the comparator reads slot_number directly; a null slot_number makes
     * compare throw.
     */
    String slot_number,iod_id,in_datetime,slot_type,fepro_id,fepl_id,IsDupicate;

    public SlotModel(
            String slot_number,
            String iod_id,
            String in_datetime,
            String slot_type,
            String fepro_id,
            String fepl_id,
            String isDupicate) {
        this.slot_number = slot_number;
        this.iod_id = iod_id;
        this.in_datetime = in_datetime;
        this.slot_type = slot_type;
        this.fepro_id = fepro_id;
        this.fepl_id = fepl_id;
        this.IsDupicate = isDupicate;
    }




    public String getIsDupicate() {
        return IsDupicate;
    }

    public void setIsDupicate(String isDupicate) {
        IsDupicate = isDupicate;
    }

    public String getSlot_number() {
        return slot_number;
    }

    public void setSlot_number(String slot_number) {
        this.slot_number = slot_number;
    }

    public String getIod_id() {
        return iod_id;
    }

    public void setIod_id(String iod_id) {
        this.iod_id = iod_id;
    }

    public String getIn_datetime() {
        return in_datetime;
    }

    public void setIn_datetime(String in_datetime) {
        this.in_datetime = in_datetime;
    }

    public String getSlot_type() {
        return slot_type;
    }

    public void setSlot_type(String slot_type) {
        this.slot_type = slot_type;
    }

    public String getFepro_id() {
        return fepro_id;
    }

    public void setFepro_id(String fepro_id) {
        this.fepro_id = fepro_id;
    }

    public String getFepl_id() {
        return fepl_id;
    }

    public void setFepl_id(String fepl_id) {
        this.fepl_id = fepl_id;
    }

    /**
     * Orders digit strings by their value as long as they have no leading zeros. For example,
     * "10", "2", "9" sorts to "2", "9", "10": "2" and "9" are both one character long and compare
     * as strings, and "10" is longer. With a leading zero, "010" (length 3) still sorts after
     * "99".
     */
    public static class sortSlot_number implements Comparator<SlotModel> {

        public int compare(SlotModel e1, SlotModel e2) {
            // shorter slot numbers first, equal lengths in string order

            if(e1.slot_number.length() == e2.slot_number.length()){
                return e1.slot_number.compareTo(e2.slot_number);
            }else {
                // Lengths are never negative, so the subtraction cannot overflow, and its sign
                // gives the order.
                return e1.slot_number.length() - e2.slot_number.length();
            }
        }
    }
}
