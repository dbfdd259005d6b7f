/*
 * Declares two static native methods taking a Class, implemented outside Java and annotated to be
 * hidden from stack traces.
 */
package midarex.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

public class Hidden0 {
    @LambdaForm$Hidden
    @Hidden
    public static native void special_clinit_0_230(Class clazz);

    @LambdaForm$Hidden
    @Hidden
    public static native void special_clinit_1_280(Class clazz);
}
