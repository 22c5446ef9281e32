/*
 * Presents the manager's Bluetooth terminals through the javax.smartcardio CardTerminals
 * interface. waitForChange refreshes every terminal's card snapshot, blocks on the manager until a
 * change or the timeout, and refreshes again only if a change came. Each terminal's previous and
 * current snapshots therefore bracket the wait. list filters the shared terminal list by those
 * snapshots and reads insertion and removal from the before/after pair.
 */
package com.obvario.smartcardio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

final class BluetoothCardTerminals extends CardTerminals {
   private BluetoothTerminalManager manager;
   /**
    * Taken from manager.getTerminals() and cast; every iteration here locks this list's monitor.
    */
   private final ArrayList terminals;
   /**
    * Once waitForChange sets this it stays true, since nothing in this class clears it.
    */
   private boolean waiting;

   public BluetoothCardTerminals(BluetoothTerminalManager manager) {
      this.manager = manager;
      this.terminals = (ArrayList)manager.getTerminals();
   }

   @Override
   public final synchronized List<CardTerminal> list(CardTerminals.State state) throws CardException {
      ArrayList<CardTerminal> result = new ArrayList<>();
      // Without a previous waitForChange() call, insertion and removal fall back to presence
      if (!this.waiting) {
         if (state == CardTerminals.State.CARD_INSERTION) {
            state = CardTerminals.State.CARD_PRESENT;
         } else if (state == CardTerminals.State.CARD_REMOVAL) {
            state = CardTerminals.State.CARD_ABSENT;
         }
      }

      synchronized(this.terminals) {
         Iterator iterator = this.terminals.iterator();

         while(iterator.hasNext()) {
            BluetoothTerminal terminal = (BluetoothTerminal)iterator.next();
            // Each handled case ends in continue, so the throw below runs only for a state none of
            // the cases match.
            switch(state) {
            case CARD_INSERTION:
               if (terminal.isCardInserted()) {
                  result.add(terminal);
               }
               continue;
            case CARD_REMOVAL:
               if (terminal.isCardRemoved()) {
                  result.add(terminal);
               }
               continue;
            case ALL:
               result.add(terminal);
               continue;
            case CARD_PRESENT:
               if (terminal.isCardPresent()) {
                  result.add(terminal);
               }
               continue;
            case CARD_ABSENT:
               if (!terminal.isCardPresent()) {
                  result.add(terminal);
               }
               continue;
            }

            String message = "Unknown state: " + state;
            throw new CardException(message);
         }
      }

      // The list is built fresh on each call and is empty when no terminal matches.
      return Collections.unmodifiableList(result);
   }

   @Override
   public final synchronized boolean waitForChange(long timeout) throws CardException {
      // Zero is passed on to the manager unchanged; only negatives are refused here.
      if (timeout < 0L) {
         throw new IllegalArgumentException("Timeout must not be negative: " + timeout);
      } else {
         this.waiting = true;
         synchronized(this.terminals) {
            Iterator iterator = this.terminals.iterator();

            while(iterator.hasNext()) {
               BluetoothTerminal terminal = (BluetoothTerminal)iterator.next();
               // This first refresh moves each terminal's current offset to previous and records
               // the present one as the baseline for the wait.
               terminal.refreshState();
            }
         }

         boolean changed = this.manager.waitForChange(timeout);
         if (changed) {
            synchronized(this.terminals) {
               Iterator iterator = this.terminals.iterator();

               while(iterator.hasNext()) {
                  BluetoothTerminal terminal = (BluetoothTerminal)iterator.next();
                  // Worked example: a card absent before the wait (offset 0) and inserted during
                  // it (offset 2) gives previous 0 and current 2 after this refresh, so
                  // isCardInserted reports it to list.
                  terminal.refreshState();
               }
            }
         }

         return changed;
      }
   }
}
