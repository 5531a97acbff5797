/*
 * Builds Tink KeyTemplate protos for signature keys. Each ECDSA constant pairs a hash with a NIST
 * curve and a signature encoding, DER or IEEE P1363, through createEcdsaTemplate. The Ed25519
 * template names only the key type. Every template uses the TINK output prefix, so signatures
 * carry Tink's key-id prefix.
 */
package crypto.keys;

import com.google.crypto.tink.proto.EcdsaKeyFormat;
import com.google.crypto.tink.proto.EcdsaParams;
import com.google.crypto.tink.proto.EcdsaSignatureEncoding;
import com.google.crypto.tink.proto.EllipticCurveType;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.proto.OutputPrefixType;

public final class TinkKeyTemplates {

    /**
     * DER encodes r and s as a variable-length ASN.1 sequence, whereas the IEEE_P1363 variants
     * below concatenate them at a fixed width set by the curve.
     */
    public static final KeyTemplate ecdsaP256Sha256DerTemplate =
            createEcdsaTemplate(
                    HashType.SHA256, EllipticCurveType.NIST_P256, EcdsaSignatureEncoding.DER);
    /**
     * P-384 and P-521 are paired with SHA-512 in both encodings, not with SHA-384.
     */
    public static final KeyTemplate ecdsaP384Sha512DerTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, EllipticCurveType.NIST_P384, EcdsaSignatureEncoding.DER);
    public static final KeyTemplate ecdsaP521Sha512DerTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, EllipticCurveType.NIST_P521, EcdsaSignatureEncoding.DER);
    public static final KeyTemplate ecdsaP256Sha256IeeeTemplate =
            createEcdsaTemplate(
                    HashType.SHA256, EllipticCurveType.NIST_P256, EcdsaSignatureEncoding.IEEE_P1363);
    public static final KeyTemplate ecdsaP384Sha512IeeeTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, EllipticCurveType.NIST_P384, EcdsaSignatureEncoding.IEEE_P1363);
    public static final KeyTemplate ecdsaP521Sha512IeeeTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, EllipticCurveType.NIST_P521, EcdsaSignatureEncoding.IEEE_P1363);
    /**
     * Carries no value bytes because Ed25519 generation takes no parameters. Only the type URL and
     * the prefix are set.
     */
    public static final KeyTemplate ed25519PrivateKeyTemplate =
            KeyTemplate.newBuilder()
                    .setTypeUrl("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey")
                    .setOutputPrefixType(OutputPrefixType.TINK)
                    .build();

    /**
     * Serializes the parameters into an EcdsaKeyFormat and stores those bytes as the template
     * value. The type URL selects which registered key manager reads them when a key is generated.
     */
    public static KeyTemplate createEcdsaTemplate(
            HashType hashType, EllipticCurveType curve, EcdsaSignatureEncoding encoding) {
        EcdsaParams ecdsaParams =
                EcdsaParams.newBuilder()
                        .setHashType(hashType)
                        .setCurve(curve)
                        .setEncoding(encoding)
                        .build();
        EcdsaKeyFormat ecdsaKeyFormat = EcdsaKeyFormat.newBuilder().setParams(ecdsaParams).build();
        return KeyTemplate.newBuilder()
                .setValue(ecdsaKeyFormat.toByteString())
                .setTypeUrl("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey")
                .setOutputPrefixType(OutputPrefixType.TINK)
                .build();
    }
}
