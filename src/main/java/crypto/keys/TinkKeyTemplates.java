package crypto.keys;

import proto.EcdsaKeyFormat;
import proto.EcdsaParams;
import proto.EncodingType;
import proto.CurveType;
import proto.HashType;
import proto.KeyTemplate;
import proto.OutputPrefixType;

public final class TinkKeyTemplates {

    public static final KeyTemplate ecdsaP256Sha256DerTemplate =
            createEcdsaTemplate(
                    HashType.SHA256, CurveType.NIST_P256, EncodingType.DER);
    public static final KeyTemplate ecdsaP384Sha512DerTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, CurveType.NIST_P384, EncodingType.DER);
    public static final KeyTemplate ecdsaP521Sha512DerTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, CurveType.NIST_P521, EncodingType.DER);
    public static final KeyTemplate ecdsaP256Sha256IeeeTemplate =
            createEcdsaTemplate(
                    HashType.SHA256, CurveType.NIST_P256, EncodingType.IEEE_P1363);
    public static final KeyTemplate ecdsaP384Sha512IeeeTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, CurveType.NIST_P384, EncodingType.IEEE_P1363);
    public static final KeyTemplate ecdsaP521Sha512IeeeTemplate =
            createEcdsaTemplate(
                    HashType.SHA512, CurveType.NIST_P521, EncodingType.IEEE_P1363);
    public static final KeyTemplate ed25519PrivateKeyTemplate =
            KeyTemplate.newBuilder()
                    .setTypeUrl("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey")
                    .setOutputPrefixType(OutputPrefixType.TINK)
                    .build();

    public static KeyTemplate createEcdsaTemplate(
            HashType hashType, CurveType curve, EncodingType encoding) {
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
