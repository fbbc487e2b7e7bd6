/*
 * Resolves every package name to a Build instance and reads its static fields by name through
 * reflection. An expression with exactly one dot selects a public nested class by simple name and
 * a field inside it: int fields come back as decimal text and String fields as they are. Any other
 * expression names a String field on Build itself. Lookup and access failures print a stack trace
 * and return the empty string.
 */
package com.talratia.otrf.provider;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

public final class BuildInfoProvider extends ValueProvider {
    public BuildInfoProvider(Context context) {
        super(context);
    }

    @Override
    public final synchronized Object resolve(String packageName) {
        // The package name is ignored. The fields being read are static, so any instance works as
        // the reflective target.
        return new Build();
    }

    // Expressions are either "FIELD" on Build or "Inner.FIELD" on a nested class such as VERSION.
    @Override
    public final String evaluate(ExpressionEvaluator evaluator, Object bean, String expression) {
        String value = "";
        try {
            // "VERSION.SDK_INT" splits into two tokens and "MODEL" into one. An expression with
            // three parts goes to the direct lookup, where the dotted name matches no field, and
            // it returns "".
            String[] tokens = expression.split("\\.");
            if (tokens.length == 2) {
                String name = tokens[0];
                String fieldName = tokens[1];
                // getClasses lists only public member classes.
                Class[] classes = bean.getClass().getClasses();
                int length = classes.length;
                for (int i = 0; i < length; i++) {
                    Class cls = classes[i];
                    if (cls.getSimpleName().equals(name)) {
                        Field field = cls.getDeclaredField(fieldName);
                        Class<?> type = field.getType();
                        // For example, "VERSION.SDK_INT" finds the nested VERSION class and an int
                        // field, and returns its decimal text. A matched field of any type other
                        // than int or String returns "".
                        if (type.equals(Integer.TYPE)) {
                            return Integer.toString(field.getInt(bean));
                        }
                        if (type.equals(String.class)) {
                            value = (String) field.get(bean);
                        }
                        return value;
                    }
                }
                // No nested class has the given simple name.
                return value;
            }
            Field field2 = bean.getClass().getDeclaredField(expression);
            // At the top level only String fields give a value, while the nested branch also
            // accepts int fields.
            if (!field2.getType().equals(String.class)) {
                return value;
            }
            value = (String) field2.get(bean);
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        } catch (IllegalArgumentException e4) {
            e4.printStackTrace();
        }
        return value;
    }
}
