/*
 * Checks each ECDSA key template in TinkKeyTemplates by parsing its serialized value as an
 * EcdsaKeyFormat and comparing hash, curve and signature encoding against a table, along with the
 * private-key type URL and TINK output prefix. The Ed25519 template is checked for its type URL,
 * prefix and value.
 */
package crypto.keys;

import static com.google.crypto.tink.proto.EcdsaSignatureEncoding.DER;
import static com.google.crypto.tink.proto.EcdsaSignatureEncoding.IEEE_P1363;
import static com.google.crypto.tink.proto.EllipticCurveType.NIST_P256;
import static com.google.crypto.tink.proto.EllipticCurveType.NIST_P384;
import static com.google.crypto.tink.proto.EllipticCurveType.NIST_P521;
import static com.google.crypto.tink.proto.HashType.SHA256;
import static com.google.crypto.tink.proto.HashType.SHA512;
import static crypto.keys.TinkKeyTemplates.*;
import static org.junit.Assert.assertEquals;

import com.google.crypto.tink.proto.EcdsaKeyFormat;
import com.google.crypto.tink.proto.EcdsaParams;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.proto.OutputPrefixType;

import org.junit.Test;

public class TinkKeyTemplatesTest {

    @Test
    public void ecdsaTemplatesCarryTheirParameters() throws Exception {
        // Each row is template, expected hash, expected curve, expected encoding; SHA256 pairs
        // only with P256 and SHA512 with P384 and P521, each in both DER and IEEE P1363 form.
        Object[][] cases = {
                {ecdsaP256Sha256DerTemplate, SHA256, NIST_P256, DER},
                {ecdsaP384Sha512DerTemplate, SHA512, NIST_P384, DER},
                {ecdsaP521Sha512DerTemplate, SHA512, NIST_P521, DER},
                {ecdsaP256Sha256IeeeTemplate, SHA256, NIST_P256, IEEE_P1363},
                {ecdsaP384Sha512IeeeTemplate, SHA512, NIST_P384, IEEE_P1363},
                {ecdsaP521Sha512IeeeTemplate, SHA512, NIST_P521, IEEE_P1363},
        };
        for (Object[] c : cases) {
            KeyTemplate template = (KeyTemplate) c[0];
            assertEquals("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey", template.getTypeUrl());
            assertEquals(OutputPrefixType.TINK, template.getOutputPrefixType());
            EcdsaParams params = EcdsaKeyFormat.parseFrom(template.getValue()).getParams();
            assertEquals(c[1], params.getHashType());
            assertEquals(c[2], params.getCurve());
            assertEquals(c[3], params.getEncoding());
        }
        KeyTemplate ed25519 = ed25519PrivateKeyTemplate;
        assertEquals("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey", ed25519.getTypeUrl());
        assertEquals(OutputPrefixType.TINK, ed25519.getOutputPrefixType());
        // A zero-size value means the Ed25519 template sets no key-format fields.
        assertEquals(0, ed25519.getValue().size());
    }
}
