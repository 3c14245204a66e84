package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Decrypts what the app's RsaUtil encrypts: Base64 of RSA/ECB/PKCS1Padding blocks, one block per
 * 117 bytes of UTF-8 text, with the private key of the pair (data/rsa_private_key.txt).
 */
final class Rsa {

    private final PrivateKey mKey;
    private final int mBlockSize;

    Rsa(File keyFile) throws Exception {
        String text = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.getDecoder().decode(text);
        mKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        mBlockSize = (((RSAPrivateKey) mKey).getModulus().bitLength() + 7) / 8;
    }

    /** Returns the plain text, or null when the text is not a cipher text of the pair. */
    String decrypt(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64.trim());
            if (data.length == 0 || data.length % mBlockSize != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += mBlockSize) {
                out.write(cipher.doFinal(data, off, mBlockSize));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
