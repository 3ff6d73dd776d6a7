/*
 * Maps the one-letter path codes of search URLs to the attribute name and search type number each
 * stands for, with lookups by code and by number.
 */
package com.dalvelio.launcher2.util.deeplink;

import java.util.HashMap;
import java.util.Map;

public enum SearchParamEnum {
    /**
     * The first six constants take their name and number from SearchTypesEnum. SEO and LOCALIDAD
     * give them directly, with LOCALIDAD using -1.
     */
    EMPRESA("e", SearchTypesEnum.EMPRESA), 
    CATEGORIA("c", SearchTypesEnum.CATEGORY), 
    QUE("q", SearchTypesEnum.QUE), 
    KEYWORD("k", SearchTypesEnum.KEYWORD), 
    MARCA("m", SearchTypesEnum.MARCA), 
    RUBRO("r", SearchTypesEnum.RUBRO), 
    SEO("b", "seo", SearchType.ACTIVIDAD_SITEMAP.toInt()), 
    LOCALIDAD("l", "locality", -1);
    

    private String urlCode;
    private String attributeName;
    private Integer searchType;

    private SearchParamEnum (String urlCode, SearchTypesEnum searchType) {
        this(urlCode, searchType.getSearchTypeName(), searchType.getSearchTypeNumber());
    }

    private SearchParamEnum (String urlCode, String attributeName, Integer searchType) {
        this.urlCode = urlCode;
        this.attributeName = attributeName;
        this.searchType = searchType;
    }

    public String getCode () {
        return this.urlCode;
    }

    public String getAttributeName () {
        return this.attributeName;
    }

    public Integer getSearchType () {
        return this.searchType;
    }

    private static Map<String, SearchParamEnum> searchParamsByCode;
    /**
     * Built on the first call and reused afterwards, keyed by code, so "k" yields KEYWORD. Every
     * later call returns the same map instance.
     */
    public static Map<String, SearchParamEnum> getSearchUrlParamsMap() {
        if (searchParamsByCode == null) {
            searchParamsByCode = new HashMap<String, SearchParamEnum>();
            for(int i = 0; i < values().length; i++)
                searchParamsByCode.put(values()[i].getCode(), values()[i]);
        }
        return searchParamsByCode;
    }
    
    /**
     * Returns the constant whose number equals the argument, for example 2 gives RUBRO, or null
     * for null or an unmatched number. Integer.equals compares values, not identity.
     */
    public static SearchParamEnum getFromSearchType(Integer searchType){
        if (searchType != null) {
            for(SearchParamEnum searchParam : values()){
                if (searchType.equals(searchParam.getSearchType())){
                    return searchParam;
                }
            }
        }
        return null;
    }
}
