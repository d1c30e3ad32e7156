/*
 * Signs request parameters for the game server with SHA256withRSA. getContent builds a canonical
 * string from the map, and sign turns that string into a Base64 signature using the embedded
 * PKCS#8 key. Callers put the result back into the map under "sign", which getContent skips, so
 * signing the same map again gives the same content.
 */
package org.cocos2dx.javascript.sign;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: SHA256withRSA
 */
public class RSASign {

    // 应用的 RSA 私钥 (PKCS#8, Base64): 开发用的密钥, 上线前换成游戏服务器持有其公钥的那一把
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDfhUaveCdLzlYUWWTuQPWphk4J6MvD+HiwEaLukrgKmLFIp+BOMNutBPxnltdVsi3mvIOyc9GXJ/ZXTlIoJNxQecMxfNQZ59Kmd+nyUn1ZtYYfvQtCFVJsSpALm4rG5HGyh8ZeKrn8UJEDCPDIBmFLp0QG4f75pJWR79act/p+q6vpf+pjEnMCIbKYZjpDIib9kmlVFm2NWNfkA7yhhgoFL/l0uEdH3PMyDCcVpA2gkVajICZwMrqGJTkF8sWoldfzR/6OPD1dAwyvWrchRZzbyRwDyS+RrOosHWnfYubVkKzcLnPoVgkFa+XUbO0RkbVhHhnw8cf7PP0lrFHAo3/ZAqTGJSIUnwCVeJu2IgP3TqahskBf5SjihqQEVhbf/SVBroSRuSNLVV0rH6DnMfcKHsU+ypvpU5jowTUJx/EBAVO+wB6veWrbDbBmNZmNxd9lr7tV7tPpTOCKW9g5KXBsp1AbUZMoUF0Wnpgp0/1koS3aC3B118/NIsE7PazLWrVBQrURqxMMQskcAmCk4F0TneAGUPdIoykEkRNYIy67G0MGcQjZsyyKENzaKIbS3o7DibnAODZTVxOStFX28aTuNRRM99xMIFIbQrpLT2CuJdjD8Ba5q5EXFseEjiz5zroObsmwPosBoi1EDUcmxB8SkTRn2t3VmPmFv24rhRTryl9nf5yce/KbeMGKwJA6nTpV4H8aVD2mDT5N1bCovWEuiszNTSuvR3X8XqPVEWPOOUXn+eTrxoOBxLL48zeNgzI9SQSHCQJ+x5iMbGRgXY9XV7+AjIR8GtwCqQg6lVsX5FRH+sOVuA0XXDFSc+hhbaGBg2r3G5H4VAJhiBgy3sqX7jtySUIrM5C17ijxaUFKyCWsA7l4avY154/dkAGT8jI87XcDLzzlLKibCcM2Puab9xQioRufVqA2QZ1Y285zPLhh2/PDRBSrwEF4dFbgZYi3C2t7c5BVDN39a/Oe8UyDjESLGdIjpW26WhqS1LDmmWcHLk06FNiqAFBVzhW64yWkItHBIMSE9bSpfOvCBlkUmsBWnIgOD8IOmb6ZucIZPtau/rMlVevZZCBrvgpjEX8DnrGmORXYZ4jG2EgRpvR8iKG+rUuMp41oW1pKaAjbq+8sSd9KkEI0jpy2uW7BiIQR+XewQUDWES7F6GbkBkjV8OBL3u415CESP17aHl9q4oEj3i7u6pY6J0EkQMBZrWwa/LYQXiFRELUkphWuQ7Qqw3M1bDlHemH6agm1ZZ3Eb4HBp9yBxHgB6Ko1ImbPc0CxoiRSAMGGQhWlP5i54Lahc8xEy2L3+RhZ+8Z6ltmQW3jafDHIymUBWNt3anCqZg6IPOFbEtiDYxlhF3oGDuobUuuHOMQLIiFEonIvLDTeAQOLC0p7uQbJXaDDdoguay6fcnuwt1HyeIJN3K6mpfb8PP0ucUEDCebci3S+MvtjRLoFIqCUIEPSJ5rL3fTuQ8TJgMZbFlPh8YX0msS0ERn3Vhn4kRrh2xWzHwYZ5idYJWSj/weC0t+N0rjnANMvD7ng37K5Rga/LQQ5VAzrLZpLZqMmpj270NQG+Rf=";

    /**
     * 待签名的内容: 按 key 升序, key=value 用 & 连接, 不含空值和 sign
     */
    public static String getContent(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        // TreeMap sorts keys in case-sensitive String order, so the caller's map order does not
        // matter: {b=2, a=1, sign=x, c=} gives a=1&b=2. A null key makes TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue();
            // Empty values are left out, so a key with "" and a missing key produce the same
            // content.
            if (value == null || value.isEmpty() || entry.getKey().equals("sign")) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            // Values go in raw, without the URL encoding used for the HTTP body.
            content.append(entry.getKey()).append('=').append(value);
        }
        return content.toString();
    }

    /**
     * 用应用私钥签名, 返回 Base64
     */
    public static String sign(String content) {
        try {
            // The key is decoded and parsed on every call; nothing is cached between signatures.
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 on one line, without the newlines that DEFAULT inserts.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any key or algorithm failure is rethrown unchecked, so callers get an exception
            // rather than an empty string.
            throw new IllegalStateException("RSA sign fail", e);
        }
    }
}
