/*
 * City record with a name, pinyin, header, PY_Sample, coordinates as text, an int flag
 * isProvCapital and a city code.
 */
package com.selvavik.hotel.model;

public class City extends BaseModel{
     public String cityName, pinyin, header,PY_Sample; //城市名称，城市拼音
     public String latitude,longitude;
     public int isProvCapital;
     public String cityCode;

    public City(String name, String pinyi,String header) {
        super();
        this.cityName = name;
        this.pinyin = pinyi;
        this.header=header;
    }

    /**
     * This constructor leaves header null.
     */
    public City(String name, String pinyi) {
        super();
        this.cityName = name;
        this.pinyin= pinyi;
    }

    public City() {
        super();
    }

    /**
     * getName, setName, getPinyi and setPinyi read and write cityName and pinyin directly.
     */
    public String getName() {
        return cityName;
    }

    public void setName(String name) {
        this.cityName = name;
    }

    public String getPinyi() {
        return pinyin;
    }

    public void setPinyi(String pinyi) {
        this.pinyin = pinyi;
    }
}
