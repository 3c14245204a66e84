package com.sohu.gamecenter.model;

/**
 * Category bean
 */
public class Category implements IDataItem{

    /**
     * Changing this value makes stored Category objects unreadable, because deserialization
     * rejects the mismatched version.
     */
    private static final long serialVersionUID = 501388354946997935L;

    /**
     * Category id such as 1
     */
    public int mId;
    
    /**
     * Category name such as 角色扮演
     */
    public String mName;
    
    /**
     * Category icon url such as http://xxx/xxx.jpg
     */
    public String mIconUrl;

    /**
     * Category description
     */
    public String mDescription;

    /**
     * Prints all four fields, and null ones show as "null".
     */
    @Override
    public String toString() {
        return "Category [mId=" + mId + ", mName=" + mName + ", mIconUrl=" + mIconUrl + ", mDescription=" + mDescription + "]";
    }
}
