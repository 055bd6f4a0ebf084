/*
 * Writes nullable values into a Parcel behind an int flag, 1 for present and 0 for null, and reads
 * them back the same way. Reads must follow the writes in the same order and of the same kind,
 * because each reader consumes the flag first. For example, a null string writes only the 0, and
 * the reader then returns null without reading further.
 */
package com.selvavik.hotel.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ParcelUtils
{
    public static void writeObjToParcel(Parcel dest, Parcelable obj, int flags)
    {
        if (obj != null)
        {
            dest.writeInt(1);
            dest.writeParcelable(obj, flags);
        }
        else
        {
            dest.writeInt(0);
        }
    }

    public static Parcelable readObjFromParcel(Parcel dest, ClassLoader loader)
    {
        // Any flag other than 1 yields null. Mixing these readers with unflagged writes would
        // therefore shift every later field.
        if (dest.readInt() == 1)
        {
            return dest.readParcelable(loader);
        }
        return null;
    }

    public static void writeStringToParcel(Parcel dest, String str)
    {
        if (str != null)
        {
            dest.writeInt(1);
            dest.writeString(str);
        }
        else
        {
            dest.writeInt(0);
        }
    }

    public static String readStringFromParcel(Parcel dest)
    {
        if (dest.readInt() == 1)
        {
            return dest.readString();
        }
        return null;
    }
    
    public static void writeSerializable(Parcel dest, Serializable s)
    {
        if (s != null)
        {
            dest.writeInt(1);
            dest.writeSerializable(s);
        }
        else
        {
            dest.writeInt(0);
        }
    }
    
    public static Serializable readSerializable(Parcel dest)
    {
        if (dest.readInt() == 1)
        {
            return dest.readSerializable();
        }
        return null;
    }
}
