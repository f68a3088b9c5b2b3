/*
 * Proxies a native object known by an integer reference number; each constructor registers the
 * instance with go.Seq.
 */
package sdk;

public final class DirectoryId implements go.Seq.Proxy
{
    static { sdk.Sdk.touch(); }
    
    private final int refnum;

    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public DirectoryId() { this.refnum = __New(); go.Seq.trackGoRef(refnum, this); }
    
    private static native int __New();

    /**
     * Wraps an existing refnum instead of allocating a native object.
     */
    DirectoryId(int refnum) {  this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
     @Override
    
    public boolean equals(Object o) {
        // No fields are compared, so any two DirectoryId instances are equal, consistent with the
        // constant hashCode.
        if (o == null || !(o instanceof DirectoryId)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DirectoryId").append("{");
        return b.append("}").toString();
    }
}
