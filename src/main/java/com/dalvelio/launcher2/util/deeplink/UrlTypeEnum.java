/*
 * Holds the path prefixes for the three URL kinds, compared without regard to case by sameAs.
 */
package com.dalvelio.launcher2.util.deeplink;

public enum UrlTypeEnum {
    MANUAL("buscar"), SEO("b"), FICHA("fichas");
    
    private String prefix;
    
    private UrlTypeEnum(String prefix) {
        this.prefix = prefix;
    }
    
    public String getPrefix() {
        return this.prefix;
    }
    
    public boolean sameAs(String otroString) {
        return this.prefix.equalsIgnoreCase(otroString);
    }
}
