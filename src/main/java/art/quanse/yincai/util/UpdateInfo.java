/*
 * Holds one app update record: a version number, an APK download URL, a description and a boolean
 * flag. It is filled by the four-argument constructor or by the setters.
 */
package art.quanse.yincai.util;

public class UpdateInfo {
 
    private String number;
    private String versionAndroidUrl;
    private String name;
    private boolean constraint;
 
    public UpdateInfo(String number, String versionAndroidUrl, String name, boolean constraint) {
		super();
		this.number = number;
		this.versionAndroidUrl = versionAndroidUrl;
		this.name = name;
		this.constraint = constraint;
	}
 
    /**
     * Leaves the three strings null and the flag false until the setters run.
     */
    public UpdateInfo() {
		super();
	}
 
	//获取版本号
    public String getVersion() {
        return number;
    }
    //设置版本号
    public void setVersion(String version) {
        this.number = version;
    }
 
    /**
     * Identification maps to constraint, ApkUrl to versionAndroidUrl and Desc to name; toString
     * labels the fields by these accessor names, not by the field names.
     */
    public boolean getIdentification() {
        return constraint;
    }
 
    public void setIdentification(boolean identification) {
        this.constraint = identification;
    }
 
    public String getApkUrl() {
        return versionAndroidUrl;
    }
 
    public void setApkUrl(String apkUrl) {
        this.versionAndroidUrl= apkUrl;
    }
 
    public String getDesc() {
        return name;
    }
 
    public void setDesc(String desc) {
        this.name = desc;
    }
 
    @Override
    public String toString() {
        return "UpdateInfo [version=" + number + ", apkUrl=" + versionAndroidUrl
                + ", desc=" + name + "]";
    }
 
}
