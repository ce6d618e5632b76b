/*
 * Stand-in for the native WebRTC library (livekit.org.webrtc, not served): a DTLS certificate in
 * PEM form. generateCertificate makes a self-signed ECDSA P-256 X.509 certificate, as the native
 * library does, so its SHA-256 fingerprint is that of real DER bytes (the key is not kept, as no
 * DTLS handshake runs here).
 */
package livekit.org.webrtc;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only the certificate's PEM text, unlike the library's RtcCertificatePem, which also has a
 * public privateKey field carrying the matching private key in PEM form.
 */
public class RtcCertificatePem {
    public final String certificate;

    RtcCertificatePem(String certificate) {
        this.certificate = certificate;
    }

    public static RtcCertificatePem generateCertificate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair keyPair = generator.generateKeyPair();
            byte[] algorithm = der(0x30, der(0x06, new byte[]{0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x04, 0x03, 0x02}));
            byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 0x04, 0x03}),
                    der(0x0C, "WebRTC".getBytes(StandardCharsets.US_ASCII)))));
            SimpleDateFormat time = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            byte[] validity = der(0x30, der(0x17, time.format(new Date(now - 86_400_000L)).getBytes(StandardCharsets.US_ASCII)),
                    der(0x17, time.format(new Date(now + 30L * 86_400_000L)).getBytes(StandardCharsets.US_ASCII)));
            byte[] serial = der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray());
            byte[] tbs = der(0x30, der(0xA0, der(0x02, new byte[]{2})), serial, algorithm, name, validity, name,
                    keyPair.getPublic().getEncoded());
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(tbs);
            byte[] signature = signer.sign();
            byte[] bits = new byte[signature.length + 1];
            System.arraycopy(signature, 0, bits, 1, signature.length);
            byte[] cert = der(0x30, tbs, algorithm, der(0x03, bits));
            return new RtcCertificatePem(pem("CERTIFICATE", cert));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "sha-256 AB:CD:..." of the certificate's DER bytes, as SDP carries it. */
    String sha256Fingerprint() {
        StringBuilder body = new StringBuilder();
        for (String line : certificate.split("\n")) {
            if (!line.startsWith("-----")) {
                body.append(line.trim());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(body.toString()));
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                if (text.length() > 0) {
                    text.append(':');
                }
                text.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return text.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pem(String label, byte[] der) {
        return "-----BEGIN " + label + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der)
                + "\n-----END " + label + "-----\n";
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        int length = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xff);
        }
        byte[] bytes = body.toByteArray();
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }
}
