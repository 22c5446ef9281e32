/*
 * Stand-in for Sunmi PayLib's AidlConstants, which no registry serves: the card types, as bit flags that a card
 * check can combine with |.
 */
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {
    public enum CardType {
        IC(2), NFC(4);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
