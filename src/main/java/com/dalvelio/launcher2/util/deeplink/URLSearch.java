/*
 * Classifies deep-link URLs by their first path segment and turns manual or SEO search URLs into a
 * parameter map. getParamsFromUrl picks parseManualUrl or parseSeoUrl from that segment. Both read
 * segments by position, decode one-letter codes through SearchParamEnum, read order and page
 * segments, and finish with normalizeParams. The result can be null, for example when the segment
 * matches neither prefix.
 */
package com.dalvelio.launcher2.util.deeplink;

import com.dalvelio.launcher2.YellApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URLSearch {

	public static final String SCHEME = "http"; //$NON-NLS-1$
	private static final String manualPrefix =  UrlTypeEnum.MANUAL.getPrefix(); //"buscar"
	private static final String seoPrefix = UrlTypeEnum.SEO.getPrefix(); //"b"
	private static final String fichaPrefix = UrlTypeEnum.FICHA.getPrefix(); //"fichas";
	public static final String HOST = YellApplication.getConfig().getHostUrl();

	private static String getUrlTypeSegment(String url) {
		String[] segments;
		segments = url.split("/");
		return segments.length > 3 ? segments[3] : "";
	}

	//es tipo search en biperpeta
	public static boolean isBipSearchType(String url){
		return fichaPrefix.equalsIgnoreCase(getUrlTypeSegment(url));
	}
	

	public static boolean isAnySearchType(String url){
		String lstType = getUrlTypeSegment(url);
		return manualPrefix.equalsIgnoreCase(lstType) || seoPrefix.equalsIgnoreCase(lstType);
	}

	public static Map<String, Object> getParamsFromUrl(String url){

		Map<String, Object> urlParams = null;
		String lstType = getUrlTypeSegment(url);

		if (manualPrefix.equalsIgnoreCase(lstType)){
			urlParams = parseManualUrl(url);
		}
		else if (seoPrefix.equalsIgnoreCase(lstType)){
			urlParams = parseSeoUrl(url);
		}

		return urlParams;
	

	}
	

	private static Map<String, Object> parseManualUrl(String url){

		Map<String, Object> urlParams = null;

		Map<String,Object> params = new HashMap<String, Object>();

		Map<String, SearchParamEnum> urlSettings = SearchParamEnum.getSearchUrlParamsMap();

		List <SearchParamEnum> foundSegments = new ArrayList<SearchParamEnum>();

		String[] segments = url.split("/");
		if(segments!=null && segments.length >= 4) {

			int cursor = 3;
			if (manualPrefix.equalsIgnoreCase(segments[cursor]) || seoPrefix.equalsIgnoreCase(segments[cursor])) {
				params.put("tipoUrl", segments[cursor]);
				cursor = 4;
			}

			// A non-code segment right after buscar is taken as the locality, as "madrid" in
			// /buscar/madrid/q/pizza.
			if (cursor < segments.length && urlSettings.get(segments[cursor]) == null && manualPrefix.equalsIgnoreCase(params.get("tipoUrl").toString())) {
				params.put(SearchParamEnum.LOCALIDAD.getAttributeName(), segments[cursor]);
				cursor++;
			}

			// Collects the run of consecutive codes and stops at the first non-code, leaving
			// cursor on the first value segment.
			for (; cursor < segments.length; cursor++) {
				SearchParamEnum param = urlSettings.get(segments[cursor]);
				if (param != null) {
					foundSegments.add(param);
				} else {
					break;
				}
			}

			String que = null;
			// Each code consumes one value segment in order, but only the first value becomes que.
			// For /buscar/r/k/restaurantes/pizza, que is restaurantes and cursor ends past pizza.
			// CATEGORIA consumes a segment without setting que.
			for (SearchParamEnum param : foundSegments) {
				switch(param) {
				case EMPRESA: que = firstNonNull(que, segments[cursor]);
					break;
				case KEYWORD: que = firstNonNull(que, segments[cursor]);
					break;
				case MARCA: que = firstNonNull(que, segments[cursor]);
					break;
				case QUE: que = firstNonNull(que, segments[cursor]);
					break;
				case RUBRO: que = firstNonNull(que, segments[cursor]);
					break;
					default:
						break;
				}
				params.put(SearchParamEnum.QUE.getAttributeName(), que);
				cursor++;
			}
			// Without a search term the method returns null.
			if (params.get(SearchParamEnum.QUE.getAttributeName()) != null) {

				if (cursor == segments.length) {
					params.put("pagina",1);
				}
				else {
					for (; cursor < segments.length; cursor++) {
						String seg = segments[cursor];
						if (seg.startsWith("_ord")) {
							if (seg.endsWith("AZ")) {
								params.put("orden", "asc");
							}
							else if (seg.endsWith("ZA")) {
								params.put("orden", "des");
							}
							else if (seg.endsWith("DIST")) {
								params.put("orden", "dist");
							}
							else if (seg.endsWith("INV")) {
								params.put("orden", "inv");
							}
						}
						else if (seg.startsWith("c_")) {
							// Example: c_mayor_r_5 splits into c, mayor, r, 5, giving calle mayor
							// and radio 5. With three or fewer parts, radio is not set.
							String[] direccion = seg.split("_");
							params.put("calle", direccion[1]);
							if (direccion.length > 3) {
								params.put("radio", direccion[3]);
							}
						}
						else if (seg.startsWith("p-")) {
							// A non-numeric page such as p-x makes Integer.valueOf throw
							// NumberFormatException.
							params.put("pagina", Integer.valueOf(seg.substring(2)));
						}
					}
				}

				if (foundSegments.contains(SearchParamEnum.RUBRO) && 
						(foundSegments.contains(SearchParamEnum.EMPRESA) || 
								foundSegments.contains(SearchParamEnum.KEYWORD) || 
								foundSegments.contains(SearchParamEnum.CATEGORIA) || 
								foundSegments.contains(SearchParamEnum.QUE))) {
					params.put("rubroFacetado", true);
				}
				else {
					params.put("rubroFacetado", false);
				}
				normalizeParams(params);

				urlParams = params;
			}
		}
		return urlParams;
	}

	private static String firstNonNull(String first, String second) {
		return first != null ? first: second;
	}

	/**
	 * Turns hyphens back into spaces in que and the locality, so "san-juan" becomes "san juan".
	 * The map is changed in place.
	 */
	private static void normalizeParams(Map<String, Object> params) {
		if (params.get(SearchParamEnum.QUE.getAttributeName()) != null) {
			params.put(SearchParamEnum.QUE.getAttributeName(), ((String) params.get(SearchParamEnum.QUE.getAttributeName())).replaceAll("\\-", " "));
		}
		if (params.get(SearchParamEnum.LOCALIDAD.getAttributeName()) == null) {
			// Without a locality, fall back to the configured country
			params.put(SearchParamEnum.LOCALIDAD.getAttributeName(), YellApplication.getConfig().getCountryName());
		} else {
			params.put(SearchParamEnum.LOCALIDAD.getAttributeName(), ((String) params.get(SearchParamEnum.LOCALIDAD.getAttributeName())).replaceAll("\\-", " "));
		}
	}


	/**
	 * Reads fixed positions after b. Segment 4 is que. Segment 5 is the locality unless it is the
	 * code l or c. Segment 6 is marca unless it is m. The rest go through applySegment.
	 */
	private static Map<String, Object> parseSeoUrl(String url) {
		Map<String,Object> params = new HashMap<String, Object>();

		String[] segments;

		segments = url.split("/");

		if(segments!=null && segments.length >= 4) {
			int cursor = 3;
			if (segments[cursor].equalsIgnoreCase(seoPrefix)) {
				params.put("tipoUrl", segments[cursor]);
				cursor = 4;
			}
			if (segments.length > 4) {
				params.put(SearchParamEnum.QUE.getAttributeName(), segments[4]);
				cursor++;
			}
			if (segments.length > 5 && 
					!(segments[5].equalsIgnoreCase(SearchParamEnum.LOCALIDAD.getCode()) ||
					  segments[5].equalsIgnoreCase(SearchParamEnum.CATEGORIA.getCode()))) {
				params.put(SearchParamEnum.LOCALIDAD.getAttributeName(), segments[5]);
				cursor++;
			}
			if (segments.length > 6 && !segments[6].equalsIgnoreCase(SearchParamEnum.MARCA.getCode())) {
				params.put(SearchParamEnum.MARCA.getAttributeName(), segments[6]);
				// Cursor is still 5 only when segment 5 was l or c, and it must be applied here
				// because cursor then jumps to 7. For /b/pizza/c/acme, pizza becomes the category
				// and acme the marca.
				if (cursor == 5) {
					applySegment(segments[5], params);
				}
				cursor = 7;
			}
			
			for (; cursor < segments.length; cursor++) {
				applySegment(segments[cursor], params);
			}
			normalizeParams(params);
		}
		else {
			// Fewer than four segments means there is no path.
			params = null;
		}
		return params;
	}

	/**
	 * Here the c code copies que into categoria instead of consuming a value segment. The order
	 * and page checks both run, so _ordAZ also sets pagina to 1 when none was set.
	 */
	private static void applySegment(String seg, Map<String,Object> params) {
		if(seg != null) {
			if (seg.equalsIgnoreCase(SearchParamEnum.CATEGORIA.getCode())) {
				params.put(SearchParamEnum.CATEGORIA.getAttributeName(), params.get(SearchParamEnum.QUE.getAttributeName()));
				params.put("tipoBusqueda", SearchParamEnum.CATEGORIA.getCode());
			}
			else {
				if (seg.startsWith("_ord")) {
					if (seg.endsWith("AZ")) {
						params.put("orden", "asc");
					}
					else if (seg.endsWith("ZA")) {
						params.put("orden", "des");
					}
					else if (seg.endsWith("INV")) {
						params.put("orden", "inv");
					}
				}
				if (seg.startsWith("p-")) {
					// pagina is stored as a String here but as an Integer by manual URLs. Any
					// segment without "p-" sets it to 1 only when no page was given yet.
					params.put("pagina", seg.substring(2));
				}
				else if (params.get("pagina") == null) {
					params.put("pagina", 1);
				}
			}
		}

	}
}
