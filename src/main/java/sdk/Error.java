/*
 * Proxies a native error record that holds a code, a message and extra JSON data, addressed by a
 * reference number registered with go.Seq. Every field accessor is native, so the values live on
 * the native side, and equals, hashCode and toString read them through the getters on each call.
 */
package sdk;

/**
 * 错误
 */
public final class Error implements go.Seq.Proxy
{
    static { sdk.Sdk.touch(); }
    
    private final int refnum;

    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public Error() { this.refnum = __New(); go.Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    
    /**
     * 错误码
     */
    public final native int getErrorCode();
    /**
     * 错误码
     */
    public final native void setErrorCode(int v);
    
    /**
     * 错误信息
     */
    public final native String getErrorMsg();
    /**
     * 错误信息
     */
    public final native void setErrorMsg(String v);
    
    /**
     * 返回的其它数据
     */
    public final native String getJsonData();
    /**
     * 返回的其它数据
     */
    public final native void setJsonData(String v);

    /**
     * Adopts an existing reference number, so this proxy sees whatever state that native object
     * already holds.
     */
    Error(int refnum) {  this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
     @Override
    
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Error)) {
            return false;
        }
        Error that = (Error)o;
        // Proxies for different native objects are equal when code, message and JSON data match; a
        // null string equals only null.
        return this.getErrorCode() == that.getErrorCode()&&(this.getErrorMsg() == null ? that.getErrorMsg() == null : this.getErrorMsg().equals(that.getErrorMsg()))&&(this.getJsonData() == null ? that.getJsonData() == null : this.getJsonData().equals(that.getJsonData()));
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getErrorCode(), this.getErrorMsg(), this.getJsonData()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Error").append("{");
        b.append("ErrorCode:").append(this.getErrorCode()).append(",");
        b.append("ErrorMsg:").append(this.getErrorMsg()).append(",");
        // Each field ends with a comma, so code 5 with null strings gives
        // Error{ErrorCode:5,ErrorMsg:null,JsonData:null,}.
        b.append("JsonData:").append(this.getJsonData()).append(",");
        return b.append("}").toString();
    }
}
