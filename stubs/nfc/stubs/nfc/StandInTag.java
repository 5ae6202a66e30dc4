// Stand-in for an NFC tag (a device): an NDEF tag, writable or read-only, with a maximum size, that
// keeps the message written, or an unformatted tag that NdefFormatable can format. It answers the
// NFC service calls that Ndef and NdefFormatable make; tag() is what a tap presents, e.g. through
// Robolectric's ShadowNfcAdapter.dispatchTagDiscovered. A tag taken away (present = false) fails
// every call as a real one out of the field does.
package stubs.nfc;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import java.lang.reflect.Proxy;

public final class StandInTag {
  private static final int SUCCESS = 0;
  private static final int ERROR_IO = -1;
  private static final int ERROR_DISCONNECT = -5;

  public boolean ndef;
  public boolean writable;
  public boolean present = true;
  public final int maxSize;
  public NdefMessage message;

  private StandInTag(boolean ndef, boolean writable, int maxSize) {
    this.ndef = ndef;
    this.writable = writable;
    this.maxSize = maxSize;
  }

  public static StandInTag ndef(boolean writable, int maxSize) {
    return new StandInTag(true, writable, maxSize);
  }

  public static StandInTag unformatted(int maxSize) {
    return new StandInTag(false, true, maxSize);
  }

  public Tag tag() {
    Bundle extras = new Bundle();
    extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
    extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
    extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
    int tech = ndef ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE;
    return new Tag(new byte[] {4, 1, 2, 3}, new int[] {tech}, new Bundle[] {ndef ? extras : new Bundle()},
        1, 0L, service());
  }

  private INfcTag service() {
    return (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
        (p, m, a) -> {
          switch (m.getName()) {
            case "isTagUpToDate":
              return true;
            case "isPresent":
              return present;
            case "isNdef":
              return present && ndef;
            case "connect":
            case "reconnect":
              return present ? SUCCESS : ERROR_DISCONNECT;
            case "formatNdef":
              if (!present || ndef) return ERROR_IO;
              if (!java.util.Arrays.equals((byte[]) a[1], MifareClassic.KEY_DEFAULT)) return ERROR_IO;
              ndef = true;
              return SUCCESS;
            case "ndefWrite":
              NdefMessage msg = (NdefMessage) a[1];
              if (!present || !ndef || !writable || msg.getByteArrayLength() > maxSize) return ERROR_IO;
              message = msg;
              return SUCCESS;
            default:
              Class<?> t = m.getReturnType();
              if (t == boolean.class) return false;
              if (t == int.class) return SUCCESS;
              if (t == long.class) return 0L;
              return null;
          }
        });
  }
}
