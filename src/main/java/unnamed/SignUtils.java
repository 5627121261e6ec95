/*
 * Signs text with an RSA private key given as Base64 text of a PKCS#8 encoding. The key is decoded
 * and built through the "BC" provider, then the UTF-8 bytes of the content are signed with
 * SHA1withRSA and returned as Base64. Any failure, including key text that does not decode, is
 * logged and yields null.
 */
package unnamed;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.cordova.LOG;

public class SignUtils {
    private static final String LOG_TAG = "alipay.SignUtils";
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    public static String sign(String content, String privateKey){
        try{
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec( Base64.decode(privateKey)) ;
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM, "BC") ;
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update( content.getBytes(DEFAULT_CHARSET) ) ;

            byte[] signed = signature.sign() ;

            return Base64.encode(signed) ;
        } catch (Exception e){
            LOG.e(LOG_TAG, "alipay sign failed", e);
        }

        return null ;
    }
}
