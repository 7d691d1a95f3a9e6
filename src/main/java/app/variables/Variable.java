/*
 * Holds a variable's name and display label and makes them Parcelable so a list of them can travel
 * in a Bundle; toString gives the label, which is what list adapters display.
 */
package app.variables;

import android.os.Parcel;
import android.os.Parcelable;

public class Variable implements Parcelable
{

    public static final Creator<Variable> CREATOR = new Creator<Variable>()
    {
        @Override
        public Variable createFromParcel(Parcel in)
        {
            return new Variable(in);
        }

        @Override
        public Variable[] newArray(int size)
        {
            return new Variable[size];
        }
    };

    private String name;
    private String label;

    public Variable()
    {
        this.name = "";
        this.label = "";
    }

    /**
     * Copies only non-null arguments, so a null argument leaves that field unset.
     */
    public Variable(String name, String label)
    {
        if (name != null)
        {
            this.name = name;
        }
        if (label != null)
        {
            this.label = label;
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would swap name and label.
     */
    protected Variable(Parcel in)
    {
        name = in.readString();
        label = in.readString();
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(label);
    }

    @Override
    public String toString()
    {
        return label;
    }

}
