package support.vx.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ClassUtil {

    /**
     * Checks that an object about to be held by a long-running job does not carry a hidden
     * reference to an enclosing instance (a screen, say): it must be of a top-level or static
     * nested class, or of an anonymous/local class declared in a static context.
     *
     * @throws IllegalArgumentException when it does
     */
    public static void needStaticMemberObject(Object object) {
        // Null holds no reference, so it passes.
        if (object == null) {
            return;
        }
        Class<?> clazz = object.getClass();
        // An inner (non-static member) class always holds its enclosing instance.
        boolean hasOuter = clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers());
        if (!hasOuter) {
            for (Field field : clazz.getDeclaredFields()) {
                // Anonymous and local classes made in instance code hold their enclosing instance
                // in a synthetic field named this$N.
                if (field.isSynthetic() && field.getName().startsWith("this$")) {
                    hasOuter = true;
                    break;
                }
            }
        }
        if (hasOuter) {
            throw new IllegalArgumentException("need static member object: " + clazz.getName());
        }
    }

}
