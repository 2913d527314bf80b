/*
 * Identity record pairing a uid with an id string; its type code is final at 11, with no setter.
 */
package unnamed;

/**
 * 用户身份.
 */
public class UserIdentity {
    private String uid;
    private String id;
    private final int infoType = 11;

    public int getInfoType() {
        return infoType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
