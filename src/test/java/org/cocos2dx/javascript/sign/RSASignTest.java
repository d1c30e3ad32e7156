/*
 * Checks RSASign from both ends: getContent's rules for turning a map into text, and that sign's
 * Base64 output verifies as SHA256withRSA over the text's UTF-8 bytes with the matching public
 * key.
 */
package org.cocos2dx.javascript.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSASignTest {
    // the public half of RSASign's development key, as the game server holds it
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA34VGr3gnS85WFFlk7kD1qYZOCejLw/mG8hKycJ5Xzc1Ekm/hV1AqYAlIZMs4QH3tqblULc/F1C/0hiHkZQGYVsZjc3RUVd+V6qPnrzWt13llHIAnl12R202wk5OH2dgWaJd08h8IekSkWS0kj1LCgnuU095d+KEFWNe86MP8vo/IXKvo51b0CCbkQUYZyhqsuLo3CjHPBEjMaj+bsY4IgS/4fKmXRPRxGjgXD309Ko1cLFUCnBaqGEicS9ZVXp7KozP9hjweXGZnqxMH8wk283E7lazPj8EbnkSY6g2rS3VInSXkblG72HvlDXwtmaLB4DM2rdbW/Tme68CxjHdf1wIDAQAB";

    @Test
    public void contentSortsKeysAndLeavesOutEmptyValuesAndSign() {
        Map<String, String> params = new HashMap<>();
        params.put("third_name", "Ann");
        params.put("app_id", "7");
        params.put("device_id", "");
        // This key is skipped even though its value is not empty, so a previous signature is not
        // signed over again.
        params.put("sign", "old");
        params.put("client_plat", "android");
        // Keys come out in ascending order (app_id < client_plat < third_name), not in HashMap
        // order, and the empty device_id is left out entirely.
        assertEquals("app_id=7&client_plat=android&third_name=Ann", RSASign.getContent(params));
    }

    @Test
    public void signatureVerifiesWithPublicKey() throws Exception {
        String content = "app_id=7&third_id=104224";
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // PUBLIC_KEY is Base64 of an X.509 SubjectPublicKeyInfo, hence X509EncodedKeySpec.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
        verifier.update(content.getBytes(StandardCharsets.UTF_8));
        // sign must return standard Base64, or the decoder throws before verify runs.
        assertTrue(verifier.verify(Base64.getDecoder().decode(RSASign.sign(content))));
    }
}
