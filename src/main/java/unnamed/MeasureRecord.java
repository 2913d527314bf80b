/*
 * Holds a Float value with its measure text, a type, an int flag, an except string and two int
 * index fields, exposed only through plain accessors.
 */
package unnamed;

public class MeasureRecord
{
    /**
     * value is a nullable Float, while flag and both indices are primitives that default to 0, so
     * an unset index reads the same as index 0.
     */
    private Float value;
    private String measure;
    private int flag;
    private String except;
    private String type;
    private int valueIndex;
    private int measureIndex;

    public Float getValue()
    {
        return value;
    }
    public void setValue(Float value)
    {
        this.value = value;
    }
    public String getMeasure()
    {
        return measure;
    }
    public void setMeasure(String measure)
    {
        this.measure = measure;
    }
    public int getFlag()
    {
        return flag;
    }
    public void setFlag(int flag)
    {
        this.flag = flag;
    }
    public String getExcept()
    {
        return except;
    }
    public void setExcept(String except)
    {
        this.except = except;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    /**
     * The accessor names spell "index" in lower case, so JavaBeans-based tools such as Jackson see
     * properties valueindex and measureindex, not the field names.
     */
    public int getValueindex()
    {
        return valueIndex;
    }
    public void setValueindex(int valueindex)
    {
        this.valueIndex = valueindex;
    }
    public int getMeasureindex()
    {
        return measureIndex;
    }
    public void setMeasureindex(int measureindex)
    {
        this.measureIndex = measureindex;
    }
}
