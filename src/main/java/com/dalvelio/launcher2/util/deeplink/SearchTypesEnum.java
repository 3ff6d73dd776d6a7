/*
 * Pairs each search kind's attribute name with its number, taking the number from SearchType
 * except for QUE, which is fixed at 0.
 */
package com.dalvelio.launcher2.util.deeplink;

public enum SearchTypesEnum {
    QUE("que", 0),
    KEYWORD("keyword", SearchType.KEYWORD),
    EMPRESA("empresa", SearchType.ANUNCIO),
    RUBRO("rubro", SearchType.ACTIVIDAD),
    MARCA("marca", SearchType.MARCAS),
    CATEGORY("categoria", SearchType.CATEGORIA);

    private String searchTypeName;
    private int searchTypeNumber;

    /**
     * Delegates with the SearchType number, so RUBRO stores 2 and CATEGORY stores 5.
     */
    private SearchTypesEnum (String searchTypeName, SearchType searchType) {
        this(searchTypeName, searchType.toInt());
    }

    private SearchTypesEnum (String searchTypeName, int searchTypeNumber) {
        this.searchTypeName = searchTypeName;
        this.searchTypeNumber = searchTypeNumber;
    }

    public String getSearchTypeName () {
        return this.searchTypeName;
    }
    
    public int getSearchTypeNumber () {
        return this.searchTypeNumber;
    }
}
