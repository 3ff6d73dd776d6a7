/*
 * Search kinds, each tied to a fixed number exposed through toInt and toString.
 */
package com.dalvelio.launcher2.util.deeplink;

import java.util.Locale;

public enum SearchType {
    ANUNCIO(1), ACTIVIDAD(2), KEYWORD(3), MARCAS(4), CATEGORIA(5), ACTIVIDAD_SITEMAP(6);
    
    private Integer order;
    
    public static SearchType fromFriendlyName(String friendlyName){
        // Case-insensitive, so "actividad" gives ACTIVIDAD. An unknown name makes valueOf throw
        // IllegalArgumentException.
        return SearchType.valueOf(friendlyName.toUpperCase(Locale.ROOT));
    }
    
    private SearchType(int order){
        this.order = order;
    }
    
    public int toInt(){
        return this.order;
    }
    
    /**
     * Overloads rather than overrides Object.equals, comparing the numbers.
     */
    public boolean equals(SearchType otro){
        return this.order.equals(otro.order);
    }
    
    @Override
    public String toString(){
        return this.order.toString();
    }
}
