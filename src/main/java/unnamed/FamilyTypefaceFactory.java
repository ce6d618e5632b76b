/*
 * Builds typefaces from the platform's hidden font family class. The constructor finds that class
 * and, through the subclass, the static method that makes a Typeface from families; either stays
 * null where the platform lacks it.
 */
package unnamed;

import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class FamilyTypefaceFactory {
    public final Class fontFamilyClass;
    public final Method createFromFamiliesWithDefault;

    public FamilyTypefaceFactory() {
        Class familyClass = null;
        Method method = null;
        try {
            familyClass = Class.forName("android.graphics.FontFamily");
            method = getCreateFromFamiliesMethod(familyClass);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e("TypefaceCompatApi26Impl", "Unable to collect necessary methods for class " + e.getClass().getName(), e);
            familyClass = null;
            method = null;
        }
        this.fontFamilyClass = familyClass;
        this.createFromFamiliesWithDefault = method;
    }

    public abstract Typeface createTypeface(Object customFontFamily);

    public abstract Method getCreateFromFamiliesMethod(Class customFontFamilyClass) throws NoSuchMethodException;
}
