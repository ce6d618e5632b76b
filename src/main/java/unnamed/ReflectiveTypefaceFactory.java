/*
 * Builds a Typeface from one font family by calling a static Typeface method found by reflection.
 * getCreateFromFamiliesMethod resolves that method for an array of the family class, a String and
 * two ints, and makes it accessible. createTypeface wraps the family in a one-element array and
 * invokes it with "sans-serif", -1 and -1.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates typefaces through the non-public Typeface.createFromFamiliesWithDefault method,
 * looked up by reflection.
 */
public final class ReflectiveTypefaceFactory extends FamilyTypefaceFactory {

  @Override
  public final Typeface createTypeface(Object customFontFamily) {
    try {
      Object typefaces = Array.newInstance(fontFamilyClass, 1);
      Array.set(typefaces, 0, customFontFamily);
      return (Typeface)
          createFromFamiliesWithDefault.invoke(
              null, typefaces, "sans-serif", -1, -1);
    } catch (IllegalAccessException | InvocationTargetException e) {
      // Reflection failures are reported and return null instead of throwing.
      ErrorReporter.report(e);
    }
    return null;
  }

  @Override
  public final Method getCreateFromFamiliesMethod(Class customFontFamilyClass) throws NoSuchMethodException {
    Class<?> familyClass = Array.newInstance(customFontFamilyClass, 1).getClass();
    Class<?> rClass = int.class;
    Method method =
        Typeface.class.getDeclaredMethod(
            "createFromFamiliesWithDefault", familyClass, String.class, rClass, rClass);
    method.setAccessible(true);
    return method;
  }
}
