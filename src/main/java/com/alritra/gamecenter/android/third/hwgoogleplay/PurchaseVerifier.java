/*
 * Checks that a Google Play purchase payload was signed with the app's Play public key. The
 * constructor reads the Base64 key from the SDK string data "ty_google_play_pk". doVerify decodes
 * that key into an RSA key and checks the SHA1withRSA signature, returning false instead of
 * throwing on any failure.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.util.Base64;

import com.alritra.gamesdk.api.SDKWrapper;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseVerifier {

    private final String base64PublicKey;
    private final String signedData;
    private final String signature;

    public PurchaseVerifier(String signedData, String signature) {
        this.signedData = signedData;
        this.signature = signature;
        this.base64PublicKey = SDKWrapper.getInstance().getStringData("ty_google_play_pk");
    }

    public boolean doVerify() {
        return verifyPurchase(base64PublicKey,signedData,signature);
    }

    private boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            PublicKey publicKey = generatePublicKey(base64PublicKey);
            return verify(publicKey,signedData,signature);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private PublicKey generatePublicKey(String encodedPublicKey) throws Exception {
        // Expects Base64 text of a DER X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec
        // parses. A malformed key throws here, and verifyPurchase then returns false.
        byte[] decodeKey = Base64.decode(encodedPublicKey,Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodeKey));
    }

    private boolean verify(PublicKey key, String signedData, String signature) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(key);
        // The payload text is hashed as the bytes of String.getBytes, and the signature is
        // Base64-decoded before it is compared.
        sig.update(signedData.getBytes());
        return sig.verify(Base64.decode(signature,Base64.DEFAULT));
    }
}
