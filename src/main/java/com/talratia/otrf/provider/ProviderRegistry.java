/*
 * Lazily builds one registry for the whole process that maps type keys to value providers and
 * holds one shared reflection-based evaluator. It is created once under a static lock, with four
 * providers bound to the first caller's context. Later calls return the same instance whatever
 * context they pass. A lookup resolves the package through the provider for the type and evaluates
 * the expression, or gives the empty string for an unknown type.
 */
package com.talratia.otrf.provider;

import android.content.Context;

import java.util.HashMap;

public final class ProviderRegistry {
    public static ProviderRegistry instance;
    public static Object lock = new Object();
    public ExpressionEvaluator evaluator = new ReflectFieldEvaluator();
    public HashMap<String, ValueProvider> providers = new HashMap<>();

    private void setEvaluator(ExpressionEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    private void registerProvider(String type, ValueProvider provider) {
        this.providers.put(type, provider);
    }

    public static ProviderRegistry getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ProviderRegistry();
                // The static field is already set, so this nested call returns it at once.
                // Re-entering the lock on the same thread does not block.
                ProviderRegistry instance = getInstance(context);
                instance.registerProvider("package_info", new PackageInfoProvider(context));
                instance.registerProvider("telephony_manager", new TelephonyProvider(context));
                instance.registerProvider("x509certificate", new CertificateProvider(context));
                instance.registerProvider("build_info", new BuildInfoProvider(context));
            }
        }
        return instance;
    }

    private String evaluate(String type, String expression, String packageName) {
        ValueProvider provider = this.providers.get(type);
        return provider != null ? provider.resolveAndEvaluate(this.evaluator, expression, packageName) : "";
    }
}
