package app.crypto.padding;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA padding of a cipher: LOCAL_STORAGE for the Android key store's key pair, SAMI for values
 * sent to the server.
 */
public enum PaddingType {

    LOCAL_STORAGE("OAEPPadding", new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)),

    SAMI("PKCS1Padding", null);

    public final String paddingName;
    public final AlgorithmParameterSpec parameterSpec;

    PaddingType(String paddingName, AlgorithmParameterSpec parameterSpec) {
        this.paddingName = paddingName;
        this.parameterSpec = parameterSpec;
    }

    public String getPaddingName() {
        return paddingName;
    }
}
