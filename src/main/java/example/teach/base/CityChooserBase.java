/*
 * Bean read by CityChooserAdapter, which shows only the name, while pcode is carried along for
 * looking up the next level.
 */
package example.teach.base;

/**
 * 省、市、区的一项：名称与其编码（子级以它作 pcode）
 */
public class CityChooserBase {
    private String name;
    private String pcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
