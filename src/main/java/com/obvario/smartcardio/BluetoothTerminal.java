/*
 * Base class for a Bluetooth LE smart-card terminal that turns Android's asynchronous GATT
 * callbacks into blocking calls. Each operation (connect, disconnect, service discovery,
 * characteristic read and write, descriptor write) clears a flag under its own lock, starts the
 * GATT request and waits on a condition. The matching callback sets that flag, records a status
 * and signals, and a nonzero status becomes CommandStatusException. Response data enters through
 * enqueueResponse and leaves through receive. Card presence comes from the offset in
 * protocolState: refreshState snapshots it for change tracking, and onStateChanged wakes card
 * waiters and the manager when a card appears or disappears. Subclasses supply connectionInit,
 * powerOn, protocol selection and transmission, while the wrappers here check state and apply
 * timeouts from TerminalTimeouts.
 */
package com.obvario.smartcardio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

abstract class BluetoothTerminal extends CardTerminal {
   /**
    * Its offset is the card state, and the object is also the monitor for every read of that
    * offset here. An offset of 2 or more counts as card present, and 1 or less makes
    * powerOnDefault and setProtocol throw CardRemovedException.
    */
   public final RegisterSet protocolState;
   public AtrParser protocols;
   private TerminalTimeouts timeouts;
   private BluetoothDevice device;
   private BluetoothTerminalManager manager;
   private BluetoothGatt gatt;
   private BluetoothCard card;
   private BluetoothTerminal.TerminalListener listener;
    /**
     * Volatile because the GATT callback thread writes it, while getState, setNotification and
     * disconnectGatt read it without a lock.
     */
    private volatile int connectionState;
   private ReentrantLock connectionLock;
   private Condition connectionCondition;
   private boolean connected;
   private ReentrantLock disconnectLock;
   private Condition disconnectCondition;
   private boolean disconnected;
   private ReentrantLock servicesLock;
   private Condition servicesCondition;
   private boolean servicesDiscovered;
   private int discoverStatus;
   private ReentrantLock readLock;
   private Condition readCondition;
   private boolean readDone;
   private int readStatus;
   /**
    * The characteristic readCharacteristic is waiting on; onCharacteristicRead compares by
    * identity and ignores any other object. It is reset to null when the wait ends, so a late
    * callback is dropped.
    */
   private BluetoothGattCharacteristic pendingRead;
   private ReentrantLock writeLock;
   private Condition writeCondition;
   private boolean writeDone;
   private int writeStatus;
   /**
    * Same identity match for writeCharacteristic and onCharacteristicWrite.
    */
   private BluetoothGattCharacteristic pendingWrite;
   private ReentrantLock descriptorLock;
   private Condition descriptorCondition;
   private boolean descriptorDone;
   private int descriptorStatus;
   /**
    * Same identity match for setNotification and onDescriptorWrite.
    */
   private BluetoothGattDescriptor pendingDescriptor;
   /**
    * FIFO of ByteArrayHolder responses guarded by its own monitor; dataReady under dataLock only
    * signals that something arrived.
    */
   private final LinkedList pendingResponses;
   private ReentrantLock dataLock;
   private Condition dataCondition;
   /**
    * A single flag, not a count: several enqueues before one receive leave it true just once, and
    * the queue holds the actual number of responses.
    */
   private boolean dataReady;
   private boolean cardEventReady;
   private ReentrantLock cardEventLock;
   private Condition cardEventCondition;
   /**
    * Offset snapshots written by refreshState; the previous/current pair drives isCardInserted and
    * isCardRemoved.
    */
   private int currentState;
   private int previousState;
   private BluetoothGattCallback gattCallback;

   public BluetoothTerminal(BluetoothTerminalManager manager, BluetoothDevice device) {
      this.protocolState = new RegisterSet();
      this.protocols = new AtrParser(this.protocolState);
      this.timeouts = new TerminalTimeouts();
      this.connectionLock = new ReentrantLock();
      this.connectionCondition = this.connectionLock.newCondition();
      this.disconnectLock = new ReentrantLock();
      this.disconnectCondition = this.disconnectLock.newCondition();
      this.servicesLock = new ReentrantLock();
      this.servicesCondition = this.servicesLock.newCondition();
      this.readLock = new ReentrantLock();
      this.readCondition = this.readLock.newCondition();
      this.writeLock = new ReentrantLock();
      this.writeCondition = this.writeLock.newCondition();
      this.descriptorLock = new ReentrantLock();
      this.descriptorCondition = this.descriptorLock.newCondition();
      this.pendingResponses = new LinkedList();
      this.dataLock = new ReentrantLock();
      this.dataCondition = this.dataLock.newCondition();
      this.cardEventLock = new ReentrantLock();
      this.cardEventCondition = this.cardEventLock.newCondition();
      // Every callback only records the outcome under the matching lock and signals; the waiting
      // method on the caller's thread checks timeouts and status.
      this.gattCallback = new BluetoothGattCallback() {
         @Override
         public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
               BluetoothTerminal.this.connectionState = BluetoothProfile.STATE_CONNECTED;
               BluetoothTerminal.this.connectionLock.lock();

               try {
                  BluetoothTerminal.this.connected = true;
                  BluetoothTerminal.this.connectionCondition.signal();
               } finally {
                  BluetoothTerminal.this.connectionLock.unlock();
               }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
               BluetoothTerminal.this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
               BluetoothTerminal.this.disconnectLock.lock();

               try {
                  BluetoothTerminal.this.disconnected = true;
                  BluetoothTerminal.this.disconnectCondition.signal();
               } finally {
                  BluetoothTerminal.this.disconnectLock.unlock();
               }
            }

            // States other than connected or disconnected leave connectionState unchanged but
            // still reach the listener.
            TerminalListener terminalListener = BluetoothTerminal.this.listener;
            if (terminalListener != null) {
               terminalListener.onBluetoothConnectionStateChanged(BluetoothTerminal.this, newState);
            }
         }

         @Override
         public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothTerminal.this.servicesLock.lock();

            try {
               BluetoothTerminal.this.servicesDiscovered = true;
               BluetoothTerminal.this.discoverStatus = status;
               BluetoothTerminal.this.servicesCondition.signal();
            } finally {
               BluetoothTerminal.this.servicesLock.unlock();
            }

         }

         @Override
         public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothTerminal.this.readLock.lock();

            try {
               if (characteristic == BluetoothTerminal.this.pendingRead) {
                  BluetoothTerminal.this.readDone = true;
                  BluetoothTerminal.this.readStatus = status;
                  BluetoothTerminal.this.readCondition.signal();
               }
            } finally {
               BluetoothTerminal.this.readLock.unlock();
            }

         }

         @Override
         public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BluetoothTerminal.this.onCharacteristicChanged(characteristic);
         }

         @Override
         public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothTerminal.this.writeLock.lock();

            try {
               if (characteristic == BluetoothTerminal.this.pendingWrite) {
                  BluetoothTerminal.this.writeDone = true;
                  BluetoothTerminal.this.writeStatus = status;
                  BluetoothTerminal.this.writeCondition.signal();
               }
            } finally {
               BluetoothTerminal.this.writeLock.unlock();
            }

         }

         @Override
         public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothTerminal.this.descriptorLock.lock();

            try {
               if (descriptor == BluetoothTerminal.this.pendingDescriptor) {
                  BluetoothTerminal.this.descriptorDone = true;
                  BluetoothTerminal.this.descriptorStatus = status;
                  BluetoothTerminal.this.descriptorCondition.signal();
               }
            } finally {
               BluetoothTerminal.this.descriptorLock.unlock();
            }

         }
      };
      this.manager = manager;
      this.device = device;
      // The listener is read once here; both onConnectionStateChange and onStateChanged use this
      // captured value.
      this.listener = manager.getListener();
   }

   /**
    * Validates and prepares protocol selection under the protocolState lock, then hands the
    * negotiation to the subclass's timed setProtocol. It returns the value the subclass reports,
    * or the already active one when nothing needs to change.
    */
   public final synchronized int setProtocol(int preferredProtocols) throws TimeoutErrorException, CardRemovedException, StatusErrorException, InterruptedException {
      synchronized(this.protocolState) {
         // Already at offset 6 with an overlapping active value, the call returns without
         // renegotiating. For example, getIfsc 0x2 and preferred 0x3 give 0x2 & 0x3 = 0x2, which
         // is nonzero, so 0x2 is returned.
         if (this.protocolState.getOffset() == 6 && (this.protocols.getIfsc() & preferredProtocols) != 0) {
            return this.protocols.getIfsc();
         }

         if (this.protocolState.getOffset() <= 1) {
            throw new CardRemovedException();
         }

         // The top bit of preferredProtocols picks the pending PTS value set before the ATR is
         // parsed: a set bit gives 0, a clear bit gives 1.
         if ((Integer.MIN_VALUE & preferredProtocols) != 0) {
            this.protocols.getPtsParams().setPending(0);
         } else {
            this.protocols.getPtsParams().setPending(1);
         }

         this.protocols.parseAtr();
         // parseAtr must leave the offset at 5 or more; anything lower is an
         // IllegalStateException.
         if (this.protocolState.getOffset() < 5) {
            throw new IllegalStateException("Current state must be either negotiable or specific: " + this.protocolState.getOffset());
         }

         // With no overlap, the offset drops back to 5 and getIfsc to 0, so transmitApdu refuses
         // to run until a later call succeeds.
         if ((this.protocols.getProtocols() & preferredProtocols) == 0) {
            this.protocolState.setOffset(5);
            this.protocols.setIfsc(0);
            throw new TimeoutErrorException("Preferred protocols does not match with the card");
         }
      }

      // The subclass negotiation runs outside the protocolState lock but still under this object's
      // monitor.
      return this.setProtocol(preferredProtocols, this.timeouts.getProtocolTimeout());
   }

   /**
    * Any earlier GATT link is torn down first, so a terminal holds one BluetoothGatt at a time. A
    * timeout of 0 or less waits without limit. Otherwise each await gets the full timeout, so
    * repeated wakeups can stretch the total.
    */
   public final synchronized void connectGatt(long timeout) throws BluetoothLeUnsupportedException, InterruptedException, TimeoutException {
      this.disconnectGatt();
      this.connectionLock.lock();
      boolean autoConnect = false;

      try {
         this.connected = false;
         // autoConnect false asks Android for a direct connection attempt; a null result means
         // GATT could not be started, which is reported as BluetoothLeUnsupportedException.
         this.gatt = this.device.connectGatt(this.manager.getContext(), autoConnect, this.gattCallback);
         if (this.gatt == null) {
            throw new BluetoothLeUnsupportedException();
         }

         while(!this.connected) {
            if (timeout <= 0L) {
               this.connectionCondition.await();
            } else if (!this.connectionCondition.await(timeout, TimeUnit.MILLISECONDS)) {
               break;
            }
         }

         if (!this.connected) {
            throw new TimeoutException("Operation timed out");
         }

         // Cleared so the next connectGatt starts from false; connectionState is what records the
         // live link.
         this.connected = false;
      } finally {
         this.connectionLock.unlock();
      }

   }

   public synchronized void disconnectGatt() {
      if (this.gatt != null) {
         // If the link has already dropped, no disconnect callback will arrive, so the wait is
         // skipped and only close runs.
         if (this.connectionState != BluetoothProfile.STATE_DISCONNECTED) {
            this.disconnectLock.lock();

            try {
               this.disconnected = false;
               this.gatt.disconnect();

               // Waits in 5-second slices until the callback sets the flag; a slice that ends
               // without a signal gives up, and the GATT is still closed below.
               do {
                  if (this.disconnected) {
                     break;
                  }
               } while(this.disconnectCondition.await(5000L, TimeUnit.MILLISECONDS));

               this.disconnected = false;
            } catch (InterruptedException e) {
               // The interrupt status is restored, and close and the state reset below still run.
               Thread.currentThread().interrupt();
            } finally {
               this.disconnectLock.unlock();
            }
         }

         this.gatt.close();
         this.gatt = null;
      }

      // Reset even when gatt was null, so getState reads disconnected after any call.
      this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
   }

   /** Disconnects the terminal from the reader. */
   public synchronized void disconnect() {
      this.disconnectGatt();
   }

   public abstract void setMasterKey(byte[] masterKey);

   /**
    * True only when refreshState recorded a crossing from 1 or less to above 1, e.g. previous 1
    * and current 2; previous 2 and current 6 is not an insertion.
    */
   public final boolean isCardInserted() {
      if (this.previousState <= 1 && this.currentState > 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The mirror case: e.g. previous 6 and current 0 is a removal, while previous 1 and current 0
    * is not.
    */
   public final boolean isCardRemoved() {
      if (this.previousState > 1 && this.currentState <= 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Checks only that a card is present, then powers it on through the subclass with the power
    * timeout.
    */
   public final synchronized byte[] powerOnDefault() throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException, CardErrorException, ProtocolErrorException, CardRemovedException, ConnectionErrorException, CardNotRespondingException, StatusErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException, GenericErrorException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
      synchronized(this.protocolState) {
         if (this.protocolState.getOffset() <= 1) {
            throw new CardRemovedException();
         }
      }

      return this.powerOn(this.timeouts.getPowerTimeout());
   }

   /**
    * A failed connection is swallowed here (ensureConnected has already torn down GATT), so the
    * snapshot is still taken from whatever offset protocolState holds. CardTerminals.waitForChange
    * calls this before and after its wait.
    */
   public final void refreshState() {
      try {
         this.ensureConnected();
      } catch (CardException e) {
      }

      this.previousState = this.currentState;
      synchronized(this.protocolState) {
         this.currentState = this.protocolState.getOffset();
      }
   }

   /**
    * Runs the subclass connectionInit on every call with the connection timeout. When the link is
    * down, the cached card is dropped first so that connect builds a new one. Any
    * AcsBaseException, interrupt or timeout tears down GATT and is rethrown as CardException.
    */
   public final synchronized void ensureConnected() throws CardException {
      try {
         if (this.getState() == BluetoothProfile.STATE_DISCONNECTED) {
            this.card = null;
         }

         this.connectionInit(this.timeouts.getConnectionTimeout());
      } catch (com.obvario.smartcardio.AcsBaseException | InterruptedException | TimeoutException e) {
         this.disconnectGatt();
         throw new CardException("init() failed", e);
      }
   }

   /**
    * Returns true at once if presence already matches. Otherwise it waits for card events and
    * re-checks presence after each until it matches, and returns false when a wait ends without an
    * event.
    */
   private boolean waitForCardState(boolean present, long timeout) throws CardException {
      if (timeout < 0L) {
         throw new IllegalArgumentException("Timeout must not be negative: " + timeout);
      } else {
         boolean cardPresent = this.isCardPresent();
         if (present == cardPresent) {
            return true;
         } else {
            boolean changed = false;

            while(present != cardPresent) {
               this.cardEventLock.lock();

               try {
                  // The flag is cleared before each wait, so only an onStateChanged signal that
                  // arrives after this point ends it.
                  this.cardEventReady = false;

                  while(!this.cardEventReady) {
                     // Zero waits without limit (negatives were rejected above), and any other
                     // value bounds each single wait rather than the whole loop.
                     if (timeout == 0L) {
                        this.cardEventCondition.await();
                     } else if (!this.cardEventCondition.await(timeout, TimeUnit.MILLISECONDS)) {
                        break;
                     }
                  }

                  changed = this.cardEventReady;
                  if (changed) {
                     // A signal only says presence flipped, so the state is read again, and the
                     // loop goes on if it is still not the one wanted.
                     cardPresent = this.isCardPresent();
                  }
               } catch (InterruptedException e) {
                  throw new CardException("waitForCard() failed", e);
               } finally {
                  this.cardEventLock.unlock();
               }

               if (!changed) {
                  break;
               }
            }

            return changed;
         }
      }
   }

   /**
    * Reacts only when the offset crosses between 1 or less and 2 or more, e.g. 1→2 or 6→0; a move
    * such as 2→6 is ignored.
    */
   public final void onStateChanged(int oldState, int newState) {
      if (oldState > 1 && newState <= 1 || oldState <= 1 && newState > 1) {
         this.getName();
         this.cardEventLock.lock();

         try {
            // Wakes one thread blocked in waitForCardState.
            this.cardEventReady = true;
            this.cardEventCondition.signal();
         } finally {
            this.cardEventLock.unlock();
         }

         // The manager is marked changed and signalled only when a listener was captured at
         // construction.
         TerminalListener terminalListener = this.listener;
         if (terminalListener != null) {
            // Wake up threads waiting for a terminal change in the manager
            BluetoothTerminalManager.getLock(this.manager).lock();

            try {
               BluetoothTerminalManager.markChanged(this.manager);
               BluetoothTerminalManager.getCondition(this.manager).signal();
            } finally {
               BluetoothTerminalManager.getLock(this.manager).unlock();
            }
         }
      }
   }

   public abstract void connectionInit(long timeout) throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException, CardErrorException, ProtocolErrorException, ServiceDiscoveryNotStartedException, ConnectionErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, AuthenticationFailedException, BluetoothLeUnsupportedException, CharacteristicReadNotInitiatedException, CharacteristicNotificationException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, DescriptorNotFoundException, DescriptorWriteFailedException, DescriptorWriteNotInitiatedException, InterruptedException, TimeoutException;

    /**
     * Starts discovery and blocks until onServicesDiscovered reports. A timeout of 0 or less waits
     * without limit, and a nonzero status is thrown as CommandStatusException.
     */
    public final void discoverServices(long timeout) throws CommandStatusException, ServiceDiscoveryNotStartedException, InterruptedException, TimeoutException {
      this.servicesLock.lock();

      try {
         this.servicesDiscovered = false;
         // A false return means no request was started, so no callback would come.
         if (!this.gatt.discoverServices()) {
            throw new ServiceDiscoveryNotStartedException();
         }

         while(!this.servicesDiscovered) {
            if (timeout <= 0L) {
               this.servicesCondition.await();
            } else if (!this.servicesCondition.await(timeout, TimeUnit.MILLISECONDS)) {
               break;
            }
         }

         if (!this.servicesDiscovered) {
            throw new TimeoutException("Operation timed out");
         }

         if (this.discoverStatus != 0) {
            throw new CommandStatusException("discoverServices", this.discoverStatus);
         }

         // Cleared so a later discovery cannot see this completion.
         this.servicesDiscovered = false;
      } finally {
         this.servicesLock.unlock();
      }

   }

    /**
     * Turns notifications on or off in two steps, a local registration and then a write to the
     * remote descriptor. It blocks until onDescriptorWrite confirms with status 0.
     */
    public final void setNotification(BluetoothGattCharacteristic characteristic, boolean enable, long timeout) throws DescriptorNotFoundException, DescriptorWriteFailedException, DescriptorWriteNotInitiatedException, DeviceNotConnectedException, CommandStatusException, CharacteristicNotificationException, InterruptedException, TimeoutException {
      // Without a connected link or a GATT object, control falls through to the
      // DeviceNotConnectedException at the end.
      if (this.connectionState == BluetoothProfile.STATE_CONNECTED) {
         BluetoothGatt currentGatt = this.gatt;
         if (currentGatt != null) {
            // Android delivers notifications to onCharacteristicChanged only after this local
            // registration; the descriptor write below tells the remote device to send them.
            if (!currentGatt.setCharacteristicNotification(characteristic, enable)) {
               throw new CharacteristicNotificationException();
            }

            // Client Characteristic Configuration descriptor
            UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
            if (descriptor == null) {
               throw new DescriptorNotFoundException();
            }

            byte[] value;
            if (enable) {
               value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            } else {
               value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            }

            if (!descriptor.setValue(value)) {
               throw new DescriptorWriteFailedException();
            }

            this.descriptorLock.lock();

            try {
               this.descriptorDone = false;
               this.pendingDescriptor = descriptor;
               if (!this.gatt.writeDescriptor(descriptor)) {
                  throw new DescriptorWriteNotInitiatedException();
               }

               while(!this.descriptorDone) {
                  if (timeout <= 0L) {
                     this.descriptorCondition.await();
                  } else if (!this.descriptorCondition.await(timeout, TimeUnit.MILLISECONDS)) {
                     break;
                  }
               }

               // Cleared before the status checks so a callback that arrives after a timeout is
               // ignored.
               this.pendingDescriptor = null;
               if (!this.descriptorDone) {
                  throw new TimeoutException("Operation timed out");
               }

               if (this.descriptorStatus != 0) {
                  throw new CommandStatusException("writeDescriptor", this.descriptorStatus);
               }

               this.descriptorDone = false;
               return;
            } finally {
               this.descriptorLock.unlock();
            }
         }
      }

      throw new DeviceNotConnectedException();
   }

    /**
     * Starts one read and blocks until onCharacteristicRead reports it for this same object; a
     * timeout of 0 or less waits without limit.
     */
    public final void readCharacteristic(BluetoothGattCharacteristic characteristic, long timeout) throws CommandStatusException, CharacteristicReadNotInitiatedException, InterruptedException, TimeoutException {
      this.readLock.lock();

      try {
         this.readDone = false;
         this.pendingRead = characteristic;
         if (!this.gatt.readCharacteristic(characteristic)) {
            throw new CharacteristicReadNotInitiatedException();
         }

         while(!this.readDone) {
            if (timeout <= 0L) {
               this.readCondition.await();
            } else if (!this.readCondition.await(timeout, TimeUnit.MILLISECONDS)) {
               break;
            }
         }

         this.pendingRead = null;
         if (!this.readDone) {
            throw new TimeoutException("Operation timed out");
         }

         if (this.readStatus != 0) {
            throw new CommandStatusException("readCharacteristic", this.readStatus);
         }

         this.readDone = false;
      } finally {
         this.readLock.unlock();
      }

   }

    /**
     * Sends data in pieces of at most 20 bytes, and each piece must be confirmed by its own
     * onCharacteristicWrite before the next is set. For example, 45 bytes go out as 20, 20 and 5.
     * An empty array writes nothing. There is no caller timeout, only the fixed 5-second wait per
     * piece.
     */
    public final void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) throws CommandStatusException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
      int remaining = data.length;
      int offset = 0;

      while(remaining > 0) {
         // The data is written in chunks of at most 20 bytes
         int chunkLength = 20;
         if (remaining <= 20) {
            chunkLength = remaining;
         }

         byte[] chunk = new byte[chunkLength];
         System.arraycopy(data, offset, chunk, 0, chunkLength);
         if (!characteristic.setValue(chunk)) {
            throw new CharacteristicSetValueException();
         }

         this.writeLock.lock();

         try {
            this.writeDone = false;
            this.pendingWrite = characteristic;
            if (!this.gatt.writeCharacteristic(characteristic)) {
               throw new CharacteristicWriteNotInitiatedException();
            }

            do {
               if (this.writeDone) {
                  break;
               }
            } while(this.writeCondition.await(5000L, TimeUnit.MILLISECONDS));

            this.pendingWrite = null;
            if (!this.writeDone) {
               throw new TimeoutException("Operation timed out");
            }

            if (this.writeStatus != 0) {
               throw new CommandStatusException("writeCharacteristic", this.writeStatus);
            }

            this.writeDone = false;
         } finally {
            this.writeLock.unlock();
         }

         offset += chunkLength;
         remaining -= chunkLength;
      }
   }

   /**
    * The data is queued before dataReady is set, so a receive woken by the signal finds the entry
    * when it polls.
    */
   public final void enqueueResponse(byte[] data) {
      ByteArrayHolder holder = new ByteArrayHolder();
      holder.setData(data);
      synchronized(this.pendingResponses) {
         this.pendingResponses.offer(holder);
      }

      this.dataLock.lock();

      try {
         this.dataReady = true;
         this.dataCondition.signal();
      } finally {
         this.dataLock.unlock();
      }

   }

   public int getState() {
      return this.connectionState;
   }

   public BluetoothDevice getDevice() {
      return this.device;
   }

   public BluetoothTerminalManager getManager() {
      return this.manager;
   }

   /**
    * Returns null while no GATT object exists.
    */
   public final List<BluetoothGattService> getServices() {
      BluetoothGatt currentGatt = this.gatt;
      return currentGatt == null ? null : currentGatt.getServices();
   }

   @Override
   public synchronized Card connect(String protocol) throws CardException {
      this.ensureConnected();
      if (this.card != null) {
         if (this.card.isValid()) {
            String activeProtocol = this.card.getProtocol();
            // "*" accepts an existing card on T=0 or T=1 and refuses any other active protocol; a
            // named protocol must match case-insensitively.
            if (protocol.equals("*")) {
               if (activeProtocol.equalsIgnoreCase("T=0") || activeProtocol.equalsIgnoreCase("T=1")) {
                  return this.card;
               }

               throw new CardException("Cannot connect using " + protocol + ", connection already established using " + activeProtocol);
            }

            if (!protocol.equalsIgnoreCase(activeProtocol)) {
               throw new CardException("Cannot connect using " + protocol + ", connection already established using " + activeProtocol);
            }

            return this.card;
         }

         this.card = null;
      }

      try {
         // Construction does the card work; a CardRemovedException from it becomes
         // CardNotPresentException, and other failures become CardException.
         this.card = new BluetoothCard(this, protocol);
         return this.card;
      } catch (CardRemovedException e) {
         throw new CardNotPresentException("No card present", e);
      } catch (com.obvario.smartcardio.AcsBaseException | InterruptedException | TimeoutException e) {
         throw new CardException("connect() failed", e);
      }
   }

   @Override
   public boolean isCardPresent() throws CardException {
      // Connects first, so this can throw CardException, then reports an offset of 2 or more as
      // present.
      this.ensureConnected();
      synchronized(this.protocolState) {
         return this.protocolState.getOffset() >= 2;
      }
   }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
      return this.waitForCardState(true, timeout);
   }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
      return this.waitForCardState(false, timeout);
   }

   @Override
   public String getName() {
      return this.device.getName();
   }

   @Override
   public String toString() {
      return "Bluetooth terminal " + this.device.getName();
   }

   public abstract byte[] powerOn(long timeout) throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException, CardErrorException, ProtocolErrorException, ConnectionErrorException, CardNotRespondingException, StatusErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException, GenericErrorException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException;

    public abstract int setProtocol(int preferredProtocols, long timeout) throws TimeoutErrorException, InterruptedException;

    public abstract byte[] transmit(int controlCode, byte[] command, int responseLength, long timeout) throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException, CardErrorException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException;

   public final synchronized byte[] transmit(int controlCode, byte[] command, int responseLength) throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException, CardErrorException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
      // Uses the control timeout from TerminalTimeouts.
      return this.transmit(controlCode, command, responseLength, this.timeouts.getControlTimeout());
   }

    public abstract byte[] transmitApdu(byte[] apdu, int responseLength, long timeout) throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException, CardErrorException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException, GenericErrorException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException;

   /**
    * Requires offset 6 and a nonzero getIfsc, which setProtocol leaves on success, before calling
    * the subclass with the APDU timeout.
    */
   public final synchronized byte[] transmitApdu(byte[] apdu, int responseLength) throws DeviceNotConnectedException, CommandStatusException, ReaderErrorException, CardErrorException, ProtocolErrorException, ConnectionErrorException, ErrorCodeException, Acr3901uS1ReaderErrorException, GenericErrorException, CharacteristicNotFoundException, CharacteristicSetValueException, CharacteristicWriteNotInitiatedException, InterruptedException, TimeoutException {
      synchronized(this.protocolState) {
         if (this.protocolState.getOffset() != 6) {
            throw new IllegalStateException("Current state must be specific: " + this.protocolState.getOffset());
         }
      }

      if (this.protocols.getIfsc() == 0) {
         throw new IllegalStateException("Active protocol must be either T=0 or T=1");
      } else {
         return this.transmitApdu(apdu, responseLength, this.timeouts.getApduTimeout());
      }
   }

    public abstract int getTerminalType();

    /**
     * Defaults report no support (-1, not-supported status, null info); subclasses override them.
     */
    public int getBatteryLevel(long timeout) throws CardException {
      return -1;
   }

    public int getBatteryStatus(long timeout) throws CardException {
      return BluetoothTerminalManager.BATTERY_STATUS_NOT_SUPPORTED;
   }

    public String getDeviceInfo(int index, long timeout) throws CardException {
      return null;
   }

    /**
     * Returns the oldest queued response, waiting for one if the queue is empty. A timeout of 0 or
     * less waits without limit, and a wait that passes its limit throws TimeoutException.
     */
    public final byte[] receive(long timeout) throws InterruptedException, TimeoutException {
      byte[] data = null;
      ByteArrayHolder holder;
      synchronized(this.pendingResponses) {
         holder = (ByteArrayHolder)this.pendingResponses.poll();
      }

      // The queue was empty, so this waits for dataReady and then polls again. That poll can still
      // return null if clearResponses emptied the queue in between, and null is then returned.
      if (holder == null) {
         this.dataLock.lock();

         try {
            while(!this.dataReady) {
               if (timeout <= 0L) {
                  this.dataCondition.await();
               } else if (!this.dataCondition.await(timeout, TimeUnit.MILLISECONDS)) {
                  break;
               }
            }

            if (!this.dataReady) {
               throw new TimeoutException("Operation timed out");
            }

            this.dataReady = false;
         } finally {
            this.dataLock.unlock();
         }

         synchronized(this.pendingResponses) {
            holder = (ByteArrayHolder)this.pendingResponses.poll();
         }
      } else {
         // An entry was already waiting, so the flag its enqueue set is consumed here. Later calls
         // lose nothing, because receive always polls before it waits.
         this.dataLock.lock();

         try {
            this.dataReady = false;
         } finally {
            this.dataLock.unlock();
         }
      }

      if (holder != null) {
         data = holder.getData();
      }

      return data;
   }

   /**
    * Empties the queue but leaves dataReady as it is, so a following receive may wake on that flag
    * and return null.
    */
   public final void clearResponses() {
      synchronized(this.pendingResponses) {
         this.pendingResponses.clear();
      }
   }

   /**
    * Hook that the GATT callback forwards notifications to; it does nothing here and subclasses
    * override it.
    */
   public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
   }

   public void onDataReceived(byte[] data) {
   }

   /**
    * XORs length bytes starting at offset; e.g. 0x01, 0x02, 0x04 give 0x07. A length of 0 returns
    * 0, and a range past the array end throws ArrayIndexOutOfBoundsException.
    */
   public static byte xorChecksum(byte[] data, int offset, int length) {
      byte checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum ^= data[offset + index];
      }

      return checksum;
   }

   public TerminalTimeouts getTimeouts() {
      return this.timeouts;
   }

   /**
    * Receives every raw connection state from onConnectionStateChange, including states other than
    * connected and disconnected.
    */
   public interface TerminalListener {
      void onBluetoothConnectionStateChanged(BluetoothTerminal terminal, int connectionState);
   }
}
