// Part of the NFC tag stand-in (a device): Robolectric's own shadow only flags a tag technology as
// connected; this one lets Ndef and NdefFormatable connect and close through the tag's service, as
// on a device, so that StandInTag decides whether the tag answers.
package stubs.nfc;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowTagTechnology {}
