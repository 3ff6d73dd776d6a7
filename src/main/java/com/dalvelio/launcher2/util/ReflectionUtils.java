package com.dalvelio.launcher2.util;

import com.dalvelio.android.common.util.Logger;

import java.lang.reflect.Field;

/**
 * Just moves some ugly reflection code around.
 */
public final class ReflectionUtils
{

    /**
     * Log tag.
     */
    private static final String logTag = ReflectionUtils.class.getName();

    /**
     * Get field up the class hierarchy.
     *
     * @param object    the object to access
     * @param name      the name of the field
     * @param fieldType the typed class to cast the field to, for type safety
     * @param <T>       the field type
     * @return the field value, or {@code null} if it could not be read
     */
    public static <T> T getField(Object object, String name, Class<T> fieldType)
    {
        T field = null;
        try
        {
            Class<?> objectClass = object.getClass();
            while (objectClass != null)
            {
                try
                {
                    Field privateField = objectClass.getDeclaredField(name);
                    privateField.setAccessible(true);

                    Object value = privateField.get(object);
                    field = fieldType.cast(value);

                    break;
                }
                catch (NoSuchFieldException e)
                {
                    objectClass = objectClass.getSuperclass();
                }
            }

            /* Guard. */
            if (objectClass == null)
            {
                Logger.error(logTag, "Field " + name + " not found on any superclass of " + object + "(" + object.getClass() + ")");
            }
        }
        catch (IllegalAccessException e)
        {
            Logger.error(logTag, "Could not get field " + name + " from " + object + "(" + object.getClass() + ")", e);
        }
        return field;
    }

    /**
     * Private constructor.
     */
    private ReflectionUtils()
    {
        /* Do nothing. */
    }
}
