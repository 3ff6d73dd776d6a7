// Stand-in for the business directory API (yma) and Google's reverse geocoding, for tests: search,
// listings, white pages, reviews and info pages computed from stubs/data/standin.json.
package standin;

import java.text.Normalizer;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static standin.Json.list;
import static standin.Json.num;
import static standin.Json.obj;
import static standin.Json.of;
import static standin.Json.str;

final class Directory {

	private static final Set<String> STOPWORDS = new HashSet<String>(Arrays.asList(
			"de", "del", "la", "las", "el", "los", "en", "y", "a", "para", "con", "un", "una", "cerca", "mi"));
	private static final String[] DAYS = { "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado", "Domingo" };
	private static final String SHARE_HOST = "http://www.dalvelio.example/fichas/";
	static final String HTTP_BASE = "http://127.0.0.1:" + StandInServer.PORT;

	private final Map<String, Object> data;
	private final Map<String, Map<String, Object>> places = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> categories = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> businesses = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> reviews = new ArrayList<Map<String, Object>>();

	Directory(Map<String, Object> data) {
		this.data = data;
		for (Object p : list(data.get("places"))) {
			places.put(str(obj(p).get("id")), obj(p));
		}
		for (Object c : list(data.get("categories"))) {
			categories.put(str(obj(c).get("id")), obj(c));
		}
		for (Object b : list(data.get("businesses"))) {
			businesses.put(str(obj(b).get("id")), obj(b));
		}
		reset();
	}

	synchronized void reset() {
		reviews.clear();
		for (Object r : list(data.get("reviews"))) {
			Map<String, Object> seed = obj(r);
			addReview(str(seed.get("listing")), str(seed.get("user")), str(seed.get("title")), str(seed.get("content")),
					(long) num(seed.get("rating"), 0), OffsetDateTime.parse(str(seed.get("date"))).toInstant().toEpochMilli(), "");
		}
	}

	// ---- text matching ----

	static String norm(String s) {
		String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return n.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
	}

	static List<String> tokens(String s) {
		List<String> out = new ArrayList<String>();
		for (String t : norm(s).split(" ")) {
			if (!t.isEmpty() && !STOPWORDS.contains(t)) {
				out.add(t);
			}
		}
		return out;
	}

	/** A query word matches a text word exactly, as a plural/singular of it (also -ies/-y), or as a prefix of 4+ letters. */
	private static boolean wordMatch(String q, String t) {
		return q.equals(t) || q.endsWith("ies") && t.endsWith("y") && q.regionMatches(0, t, 0, t.length() - 1) && q.length() == t.length() + 2 || (t.startsWith(q) && (q.length() >= 4 || t.length() - q.length() <= 2))
				|| (q.startsWith(t) && t.length() >= 3 && q.length() - t.length() <= 2);
	}

	private static boolean anyMatch(String q, List<String> words) {
		for (String t : words) {
			if (wordMatch(q, t)) {
				return true;
			}
		}
		return false;
	}

	/** Score of a phrase against weighted texts; 0 when a word of the phrase matches nothing. */
	private static int score(List<String> query, List<List<String>> texts, int[] weights) {
		int total = 0;
		for (String q : query) {
			int best = 0;
			for (int i = 0; i < texts.size(); i++) {
				if (anyMatch(q, texts.get(i))) {
					best = Math.max(best, weights[i]);
				}
			}
			if (best == 0) {
				return 0;
			}
			total += best;
		}
		return total;
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double km(double[] from, Map<String, Object> item) {
		return from == null ? 0 : km(from[0], from[1], num(item.get("lat"), 0), num(item.get("lon"), 0));
	}

	// ---- places ----

	/** Resolved location: the place (null for the whole country), or why it failed, plus alternatives. */
	private static final class Where {
		Map<String, Object> place;
		boolean country;
		String invalid = "";
		List<Object> clarify = new ArrayList<Object>();
	}

	private Where resolve(String location) {
		Where where = new Where();
		String text = norm(location.split(",")[0]);
		String country = norm(str(data.get("country")));
		if (text.isEmpty() || text.equals(country)) {
			where.country = true;
			return where;
		}
		for (Object foreign : list(data.get("foreign_places"))) {
			if (text.equals(norm(str(foreign)))) {
				where.invalid = "foreignlocation";
				return where;
			}
		}
		List<Map<String, Object>> prefixed = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> place : places.values()) {
			List<String> names = new ArrayList<String>();
			names.add(norm(str(place.get("name"))));
			for (Object alias : list(place.get("aliases"))) {
				names.add(norm(str(alias)));
			}
			for (String name : names) {
				if (name.equals(text)) {
					where.place = place;
					return where;
				}
				if (name.startsWith(text + " ") || name.startsWith(text) && text.length() >= 4) {
					prefixed.add(place);
					break;
				}
			}
		}
		if (prefixed.isEmpty()) {
			where.invalid = "nosuchlocation";
		} else {
			where.place = prefixed.get(0);
			if (prefixed.size() > 1) {
				for (Map<String, Object> place : prefixed) {
					where.clarify.add(displayName(place));
				}
			}
		}
		return where;
	}

	private Map<String, Object> nearestPlace(double lat, double lon) {
		Map<String, Object> nearest = null;
		double best = Double.MAX_VALUE;
		for (Map<String, Object> place : places.values()) {
			double d = km(new double[] { lat, lon }, place) / Math.max(0.5, num(place.get("radius_km"), 5));
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		return nearest;
	}

	private Map<String, Object> town(Map<String, Object> place) {
		Map<String, Object> within = places.get(str(place.get("within")));
		return within != null ? within : place;
	}

	private String displayName(Map<String, Object> place) {
		Map<String, Object> town = town(place);
		return town == place ? str(place.get("name")) + ", " + str(place.get("admin1"))
				: str(place.get("name")) + ", " + str(town.get("name"));
	}

	/** True when the place of an item is the given place, lies within it, or is within its radius. */
	private boolean inPlace(Map<String, Object> item, Map<String, Object> place) {
		String id = str(item.get("place"));
		Map<String, Object> own = places.get(id);
		return id.equals(place.get("id")) || own != null && str(own.get("within")).equals(place.get("id"))
				|| km(new double[] { num(place.get("lat"), 0), num(place.get("lon"), 0) }, item) <= num(place.get("radius_km"), 5);
	}

	// ---- search ----

	Map<String, Object> search(StandInServer.Request r) {
		String keywords = r.q("keywords").trim();
		String location = r.q("location").trim();
		double[] coords = point(r, "clat", "clon");
		double[] ul = point(r, "ullat", "ullon"), br = point(r, "brlat", "brlon");
		boolean coverage = "true".equalsIgnoreCase(r.q("coverage"));
		boolean multiclass = "multiclass".equalsIgnoreCase(r.q("searchType"));
		boolean proximity = "distance".equalsIgnoreCase(r.q("sort")) && !multiclass;
		String seed = r.q("scrambleSeed").isEmpty() ? Integer.toString(Math.abs(UUID.randomUUID().hashCode() % 100000)) : r.q("scrambleSeed");

		Where where = location.isEmpty() ? null : resolve(location);
		Map<String, Object> place = where != null ? where.place : coords != null ? nearestPlace(coords[0], coords[1]) : null;
		double[] centre = where != null && where.place != null ? new double[] { num(place.get("lat"), 0), num(place.get("lon"), 0) }
				: coords != null ? coords : ul != null && br != null ? new double[] { (ul[0] + br[0]) / 2, (ul[1] + br[1]) / 2 } : null;
		double[] from = coords != null ? coords : centre;

		// Area, then what: candidates keep their score and whether only their coverage brings them in.
		final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		Set<String> byCoverage = new HashSet<String>();
		boolean invalid = where != null && !where.invalid.isEmpty();
		for (Map<String, Object> biz : invalid ? Collections.<Map<String, Object>>emptyList() : businesses.values()) {
			boolean inArea;
			if (ul != null && br != null) {
				double lat = num(biz.get("lat"), 0), lon = num(biz.get("lon"), 0);
				inArea = lat <= Math.max(ul[0], br[0]) && lat >= Math.min(ul[0], br[0]) && lon >= Math.min(ul[1], br[1]) && lon <= Math.max(ul[1], br[1]);
			} else if (where != null) {
				inArea = where.country || inPlace(biz, where.place);
			} else {
				inArea = centre == null || km(centre, biz) <= 10;
			}
			if (!inArea && coverage && place != null) {
				List<Object> serves = list(biz.get("serves"));
				if (serves.contains(place.get("id")) || serves.contains(town(place).get("id"))) {
					inArea = true;
					byCoverage.add(str(biz.get("id")));
				}
			}
			int score = inArea ? matchScore(biz, keywords, multiclass) : 0;
			if (score > 0) {
				scores.put(str(biz.get("id")), score);
			}
		}

		// Facets count what the search found before the category filter; fq keeps any of the chosen ones.
		Map<String, Integer> facetCounts = new LinkedHashMap<String, Integer>();
		for (String id : scores.keySet()) {
			for (Object c : list(businesses.get(id).get("categories"))) {
				facetCounts.merge(str(c), 1, Integer::sum);
			}
		}
		List<String> fq = r.qs("fq");
		List<String> found = new ArrayList<String>();
		for (String id : scores.keySet()) {
			if (fq.isEmpty() || !Collections.disjoint(fq, list(businesses.get(id).get("categories")))) {
				found.add(id);
			}
		}

		final String seedFinal = seed;
		Comparator<String> shuffle = Comparator.comparingInt(id -> (seedFinal + id).hashCode());
		Comparator<String> order;
		if (proximity && from != null) {
			final double[] f = from;
			order = Comparator.comparingDouble(id -> km(f, businesses.get(id)));
		} else if (multiclass && "reviews".equals(r.q("boost"))) {
			order = Comparator.comparingDouble((String id) -> -averageRating(id)).thenComparing(id -> -scores.get(id));
		} else {
			order = Comparator.comparingInt(id -> -scores.get(id));
		}
		found.sort(order.thenComparing(shuffle));

		int pageSize = Math.max(1, Math.min(50, (int) num(r.q("pagesize"), 10)));
		int pageNum = Math.max(1, (int) num(r.q("pagenum"), 1));
		List<String> page = found.subList(Math.min(found.size(), (pageNum - 1) * pageSize), Math.min(found.size(), pageNum * pageSize));

		List<Object> listings = new ArrayList<Object>(), tracking = new ArrayList<Object>();
		int position = (pageNum - 1) * pageSize;
		for (String id : page) {
			Map<String, Object> biz = businesses.get(id);
			listings.add(listing(biz, true, byCoverage.contains(id)));
			tracking.add(of("listingid", id, "prop15", Integer.toString(++position), "prop16", str(list(biz.get("categories")).get(0)),
					"prop17", str(town(places.get(str(biz.get("place")))).get("name")), "prop18", byCoverage.contains(id) ? "coverage" : "local",
					"prop19", String.format(Locale.ROOT, "%.1f", averageRating(id)), "prop21", biz.containsKey("deal") ? "deal" : "",
					"prop42", from == null ? "" : String.format(Locale.ROOT, "%.2f", km(from, biz))));
		}

		Map<String, Object> meta = meta(found.size(), pageNum, pageSize, seed, place, centre, where);
		meta.put("resolved_keyword", resolvedKeyword(keywords));
		List<Object> facets = new ArrayList<Object>(), applied = new ArrayList<Object>();
		for (Map.Entry<String, Integer> facet : facetCounts.entrySet()) {
			facets.add(category(facet.getKey(), facet.getValue()));
			if (fq.contains(facet.getKey())) {
				applied.add(category(facet.getKey(), facet.getValue()));
			}
		}
		meta.put("classification_filter_facets", facets);
		meta.put("applied_classification_filter_facets", applied);
		meta.put("available_orderings", centre != null || coords != null ? Arrays.asList("RELEVANCE", "PROXIMITY") : Arrays.asList("RELEVANCE"));
		meta.put("applied_ordering", proximity && from != null ? "PROXIMITY" : "RELEVANCE");
		meta.put("taxi_search", isTaxiSearch(keywords, fq));
		meta.put("searchmore", of("location", place == null ? str(data.get("country")) : str(place.get("name")), "term", resolvedKeyword(keywords)));

		String product = "";
		for (String id : page) {
			product += (product.isEmpty() ? "" : ",") + ";" + id;
		}
		Map<String, Object> userTracking = of("search_usertracking", of("uniqueresponseid", UUID.randomUUID().toString(), "product", product,
				"prop12", keywords, "prop38", place == null ? "" : str(place.get("name")), "prop41", Integer.toString(found.size())),
				"listing_usertracking", tracking);
		return of("meta", meta, "listings", listings, "usertracking", userTracking);
	}

	private static double[] point(StandInServer.Request r, String lat, String lon) {
		double la = num(r.q(lat), Double.NaN), lo = num(r.q(lon), Double.NaN);
		return Double.isNaN(la) || Double.isNaN(lo) ? null : new double[] { la, lo };
	}

	private int matchScore(Map<String, Object> biz, String keywords, boolean multiclass) {
		if (tokens(keywords).isEmpty()) {
			return 1;
		}
		String categoryText = "";
		for (Object c : list(biz.get("categories"))) {
			Map<String, Object> category = obj(categories.get(str(c)));
			categoryText += " " + str(category.get("name")) + " " + str(category.get("words"));
		}
		List<List<String>> texts = Arrays.asList(tokens(str(biz.get("name"))), tokens(categoryText),
				tokens(str(biz.get("description")) + " " + String.join(" ", strings(biz.get("bullets")))));
		int[] weights = { 3, 2, 1 };
		int best = 0;
		// A multi-class search takes any of its terms: split at , | ; / or, with none of those, at spaces.
		String[] phrases = !multiclass ? new String[] { keywords } : keywords.matches(".*[,|;/].*") ? keywords.split("[,|;/]") : keywords.split("\\s+");
		for (String phrase : phrases) {
			best = Math.max(best, score(tokens(phrase), texts, weights));
		}
		return best;
	}

	private String resolvedKeyword(String keywords) {
		List<String> words = tokens(keywords);
		for (Map<String, Object> category : categories.values()) {
			List<String> names = tokens(str(category.get("name")) + " " + str(category.get("words")));
			if (words.size() == 1 && anyMatch(words.get(0), names)) {
				return str(category.get("name"));
			}
		}
		return keywords;
	}

	private boolean isTaxiSearch(String keywords, List<String> fq) {
		for (Map<String, Object> category : categories.values()) {
			if (Boolean.TRUE.equals(category.get("taxi")) && (fq.contains(category.get("id"))
					|| !tokens(keywords).isEmpty() && score(tokens(keywords), Arrays.asList(tokens(str(category.get("name")) + " " + str(category.get("words")))), new int[] { 1 }) > 0)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> meta(int count, int pageNum, int pageSize, String seed, Map<String, Object> place, double[] centre, Where where) {
		Map<String, Object> meta = of("listing_count", count, "pagenum", pageNum, "pagesize", pageSize, "scrambleseed", seed);
		String display = place != null ? displayName(place) : where != null && where.country ? str(data.get("country")) : "";
		meta.put("startpoint", display);
		if (centre != null) {
			meta.put("startpointlat", centre[0]);
			meta.put("startpointlon", centre[1]);
		}
		if (where != null && !where.invalid.isEmpty()) {
			meta.put("invalid", where.invalid);
		}
		meta.put("resolved_location", of("displayname", display, "clarify_locations", where != null ? where.clarify : new ArrayList<Object>()));
		return meta;
	}

	private Map<String, Object> category(String id, Integer count) {
		Map<String, Object> category = obj(categories.get(id));
		return of("id", id, "name", str(category.get("name")), "displayname", str(category.get("name")), "param", "category=" + id,
				"count", count == null ? "" : count.toString(), "type", "ACTIVITY");
	}

	// ---- listings ----

	Map<String, Object> listingById(String id) {
		Map<String, Object> biz = businesses.get(id);
		if (biz == null) {
			return null;
		}
		Map<String, Object> place = places.get(str(biz.get("place")));
		Map<String, Object> meta = meta(1, 1, 1, "", place, null, null);
		meta.put("searchmore", of("location", str(town(place).get("name")), "term", str(categories.get(str(list(biz.get("categories")).get(0))).get("name"))));
		return of("meta", meta, "listings", Arrays.asList(listing(biz, false, false)));
	}

	private Map<String, Object> listing(Map<String, Object> biz, boolean summary, boolean coverage) {
		String id = str(biz.get("id"));
		Map<String, Object> place = places.get(str(biz.get("place")));
		Map<String, Object> town = town(place);
		List<String> phones = strings(biz.get("phones"));
		Map<String, Object> l = of("stableid", id, "company_name", str(biz.get("name")), "tel_num", phones.isEmpty() ? "" : phones.get(0));
		l.put("location", of("lat", biz.get("lat"), "lon", biz.get("lon")));
		l.put("address", of("address1", str(biz.get("address")), "address2", "", "town", str(town.get("name")),
				"locality", town == place ? "" : str(place.get("name")), "region", str(place.get("admin1")), "postcode", str(place.get("postcode")), "country", str(data.get("country"))));
		l.put("share_url", SHARE_HOST + norm(str(biz.get("name"))).replace(' ', '-') + "_" + id + "/");
		l.put("coverage", coverage);
		List<Object> numbers = new ArrayList<Object>();
		for (String phone : phones) {
			// The prefix is the number's label: a mobile's local part starts with 15
			numbers.add(of("prefix", phone.substring(phone.indexOf(' ') + 1).startsWith("15") ? "Cel." : "Tel.", "number", phone));
		}
		l.put("telephone_numbers", numbers);
		List<Object> classifications = new ArrayList<Object>();
		for (Object c : list(biz.get("categories"))) {
			classifications.add(category(str(c), null));
		}
		l.put("classifications", classifications);
		List<Object> urlMaps = new ArrayList<Object>();
		for (String[] link : new String[][] { { "web", "WEBLINK" }, { "facebook", "FACEBOOK" }, { "booking", "BOOKING" } }) {
			String url = str(biz.get(link[0]));
			if (!url.isEmpty()) {
				urlMaps.add(of("type", link[1], "urls", Arrays.asList(of("url", url, "display_url", url.replaceFirst("^https?://", "")))));
			}
		}
		l.put("url_maps", urlMaps);
		List<Object> images = new ArrayList<Object>();
		for (Object image : list(biz.get("images"))) {
			String file = str(list(image).get(0));
			if (!summary || "logo".equals(file)) {
				images.add(of("resizable", true, "url", of("url", HTTP_BASE + "/img/" + id + "/" + file + ".png", "display_url", file),
						"usage", "logo".equals(file) ? "logo" : "gallery"));
			}
		}
		l.put("images", images);
		Map<String, Object> deal = obj(biz.get("deal"));
		if (!deal.isEmpty()) {
			l.put("deals", Arrays.asList(of("id", deal.get("id"), "title", deal.get("title"), "description", deal.get("description"),
					"display_code", deal.get("code"), "issuing_criteria_url", "deals/" + deal.get("id"),
					"external_image_url", HTTP_BASE + "/img/" + id + "/deal-" + deal.get("id") + ".png", "start", deal.get("start"),
					"end", deal.get("end"), "redeem_url", str(biz.get("web")), "type", deal.get("type"))));
		}
		l.put("review_info", reviewInfo(id, !summary));
		if (summary) {
			l.put("summary", true);
			return l;
		}
		l.put("description", str(biz.get("description")));
		l.put("calltoaction", str(biz.get("calltoaction")));
		l.put("bullets", list(biz.get("bullets")));
		l.put("freetext", list(biz.get("freetext")));
		l.put("payment_methods", list(biz.get("payment")));
		if (biz.containsKey("email")) {
			l.put("email_addresses", Arrays.asList(of("address", biz.get("email"), "display_address", biz.get("email"))));
		}
		if (biz.containsKey("video")) {
			String video = HTTP_BASE + "/media/" + id + "/" + biz.get("video");
			l.put("videos", Arrays.asList(of("source", Arrays.asList(of("url", video, "display_url", str(biz.get("video")))))));
		}
		if (biz.containsKey("hours")) {
			l.put("opening_hours", openingHours(obj(biz.get("hours"))));
		}
		return l;
	}

	/** Expands {"Martes-Viernes": "12:00-15:30,20:00-00:30", "Lunes": "closed", "Sabado": "24h"} into the API's week. */
	private static Map<String, Object> openingHours(Map<String, Object> hours) {
		String[] spec = new String[7];
		for (Map.Entry<String, Object> entry : hours.entrySet()) {
			String[] range = entry.getKey().split("-");
			int from = Arrays.asList(DAYS).indexOf(range[0]), to = Arrays.asList(DAYS).indexOf(range[range.length - 1]);
			for (int d = from; d >= 0 && d <= to; d++) {
				spec[d] = str(entry.getValue());
			}
		}
		List<Object> days = new ArrayList<Object>();
		for (int d = 0; d < 7; d++) {
			List<Object> periods = new ArrayList<Object>();
			if (spec[d] != null && spec[d].contains(":")) {
				for (String period : spec[d].split(",")) {
					String[] times = period.split("-");
					periods.add(of("start", times[0], "end", times[1]));
				}
			}
			days.add(of("nametag", DAYS[d], "twentyfourhours", "24h".equals(spec[d]), "closed", spec[d] == null || "closed".equals(spec[d]), "period", periods));
		}
		return of("attribution", "Datos del comercio", "opening_hours_set", Arrays.asList(of("title", "Horario de atencion", "notes", "", "day", days)));
	}

	static List<String> strings(Object value) {
		List<String> out = new ArrayList<String>();
		for (Object item : list(value)) {
			out.add(str(item));
		}
		return out;
	}

	/** Business colour and shape for a generated picture, or null when the business has no such picture. */
	String[] picture(String id, String file) {
		Map<String, Object> biz = businesses.get(id);
		if (biz != null && file.equals("deal-" + obj(biz.get("deal")).get("id"))) {
			return new String[] { "ffb300", "square" };
		}
		for (Object image : list(biz == null ? null : biz.get("images"))) {
			if (str(list(image).get(0)).equals(file)) {
				return new String[] { str(list(image).get(1)), str(list(image).get(2)) };
			}
		}
		return null;
	}

	// ---- reviews ----

	private synchronized Map<String, Object> addReview(String listing, String user, String title, String content, long rating, long time, String siteId) {
		Map<String, Object> review = of("id", "rv" + (5000 + reviews.size() + 1), "listingid", listing, "userId", user, "title", title,
				"content", content, "rating", rating, "createAt", time, "siteId", siteId);
		reviews.add(review);
		return review;
	}

	private synchronized List<Map<String, Object>> reviewsOf(String listing) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = reviews.size() - 1; i >= 0; i--) {
			Map<String, Object> review = reviews.get(i);
			if (listing.equals(review.get("listingid"))) {
				out.add(review);
			}
		}
		out.sort(Comparator.comparingLong((Map<String, Object> review) -> -(Long) review.get("createAt")));
		return out;
	}

	private double averageRating(String listing) {
		List<Map<String, Object>> list = reviewsOf(listing);
		double sum = 0;
		for (Map<String, Object> review : list) {
			sum += num(review.get("rating"), 0);
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	private Map<String, Object> reviewInfo(String listing, boolean withLatest) {
		List<Map<String, Object>> list = reviewsOf(listing);
		Map<String, Object> info = of("reviews_suppressed", false, "averagerating", Math.round(averageRating(listing) * 10) / 10.0,
				"ratingcount", list.size(), "reviewcount", list.size());
		if (withLatest && !list.isEmpty()) {
			info.put("review", reviewJson(list.get(0)));
		}
		return info;
	}

	private static Map<String, Object> reviewJson(Map<String, Object> review) {
		return of("id", review.get("id"), "listingid", review.get("listingid"), "userId", review.get("userId"), "title", review.get("title"),
				"content", review.get("content"), "rating", review.get("rating"), "createAt", review.get("createAt"));
	}

	/** Reviews of a listing, newest first; page is 1-based. */
	List<Object> reviews(StandInServer.Request r) {
		List<Map<String, Object>> all = reviewsOf(r.q("advId"));
		int length = Math.max(1, (int) num(r.q("length"), 10)), page = Math.max(1, (int) num(r.q("page"), 1));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> review : all.subList(Math.min(all.size(), (page - 1) * length), Math.min(all.size(), page * length))) {
			out.add(reviewJson(review));
		}
		return out;
	}

	/** Stores a review of a user; returns the HTTP status and reply. */
	Object[] postReview(Map<String, Object> user, Map<String, Object> body) {
		String listing = str(body.get("advId")), title = str(body.get("title")).trim(), content = str(body.get("content")).trim();
		long rating = (long) num(body.get("rating"), 0);
		if (!businesses.containsKey(listing)) {
			return new Object[] { 404, of("code", 404, "message", "NOSUCHLISTING") };
		}
		if (title.isEmpty() || content.isEmpty() || rating < 1 || rating > 5) {
			return new Object[] { 400, of("code", 400, "message", "INVALIDREVIEW") };
		}
		if (!Boolean.TRUE.equals(user.get("confirmed"))) {
			return new Object[] { 403, of("code", 403, "message", "UNCONFIRMEDACCOUNT") };
		}
		List<String> words = tokens(title + " " + content);
		for (Object blocked : list(data.get("blocked_words"))) {
			if (words.contains(norm(str(blocked)))) {
				return new Object[] { 403, of("code", 403, "message", "UNACCEPTABLECONTENT") };
			}
		}
		Map<String, Object> review = addReview(listing, str(user.get("username")), title, content, rating, System.currentTimeMillis(), str(body.get("siteId")));
		return new Object[] { 200, of("code", 200, "message", "Review " + review.get("id") + " stored") };
	}

	// ---- white pages ----

	Map<String, Object> whitePages(StandInServer.Request r) {
		String type = r.q("searchType");
		String location = r.q("location").trim();
		double[] coords = point(r, "clat", "clon");
		Where where = location.isEmpty() ? null : resolve(location);
		final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		String asked;
		final int number = (int) num(r.q("streetNumber"), -1);
		if ("address".equals(type)) {
			asked = r.q("street") + " " + r.q("streetNumber");
		} else if ("phone".equals(type)) {
			asked = r.q("phone");
		} else {
			asked = r.q("name");
		}
		for (Object p : list(data.get("people"))) {
			Map<String, Object> person = obj(p);
			boolean match;
			if ("address".equals(type)) {
				List<String> street = tokens(str(person.get("street")).replaceAll("(?i)\\b(av|avenida|calle|bv|boulevard)\\b\\.?", ""));
				List<String> query = tokens(r.q("street").replaceAll("(?i)\\b(av|avenida|calle|bv|boulevard)\\b\\.?", ""));
				match = !query.isEmpty() && score(query, Arrays.asList(street), new int[] { 1 }) > 0;
			} else if ("phone".equals(type)) {
				String digits = r.q("phone").replaceAll("\\D", ""), own = str(person.get("phone")).replaceAll("\\D", "");
				match = !digits.isEmpty() && ("true".equals(r.q("partial")) ? own.contains(digits) : own.equals(digits));
			} else {
				List<String> query = tokens(r.q("name"));
				match = !query.isEmpty() && score(query, Arrays.asList(tokens(str(person.get("name")))), new int[] { 1 }) > 0;
			}
			boolean inArea = where == null || where.country || where.place != null && inPlace(person, where.place);
			if (match && inArea) {
				found.add(person);
			}
		}
		final double[] from = coords;
		Comparator<Map<String, Object>> order = from != null ? Comparator.comparingDouble(p -> km(from, p))
				: number >= 0 ? Comparator.comparingDouble(p -> Math.abs(num(p.get("number"), 0) - number))
				: Comparator.comparing(p -> norm(str(p.get("name"))));
		found.sort(order);
		int pageSize = Math.max(1, Math.min(50, (int) num(r.q("pagesize"), 10)));
		int pageNum = Math.max(1, (int) num(r.q("pagenum"), 1));
		List<Object> listings = new ArrayList<Object>();
		for (Map<String, Object> person : found.subList(Math.min(found.size(), (pageNum - 1) * pageSize), Math.min(found.size(), pageNum * pageSize))) {
			Map<String, Object> place = places.get(str(person.get("place")));
			listings.add(of("listingid", person.get("id"), "type", "residential", "company_name", person.get("name"), "tel_num", person.get("phone"),
					"location", of("lat", person.get("lat"), "lon", person.get("lon")),
					"address", of("full_address", str(person.get("street")) + " " + str(person.get("number")), "city", str(town(place).get("name")),
							"state", str(place.get("admin1")), "zip_code", str(place.get("postcode"))),
					"telephone_numbers", Arrays.asList(of("number", person.get("phone")))));
		}
		Map<String, Object> place = where != null ? where.place : coords != null ? nearestPlace(coords[0], coords[1]) : null;
		double[] centre = where != null && where.place != null ? new double[] { num(place.get("lat"), 0), num(place.get("lon"), 0) } : coords;
		String seed = r.q("scrambleSeed").isEmpty() ? Integer.toString(Math.abs(asked.hashCode() % 100000)) : r.q("scrambleSeed");
		Map<String, Object> meta = meta(found.size(), pageNum, pageSize, seed, place, centre, where);
		meta.put("resolved_keyword", asked.trim());
		return of("meta", meta, "listings", listings);
	}

	// ---- info pages ----

	/** The HTML of an info page ("privacy", "terms", "faq" or "deals/<id>"), or null when there is none. */
	String infoPage(String page) {
		Map<String, Object> info = obj(obj(data.get("info_pages")).get(page));
		StringBuilder body = new StringBuilder();
		String title = str(info.get("title"));
		for (Object text : list(info.get("text"))) {
			body.append("<p>").append(html(str(text))).append("</p>\n");
		}
		for (Object qa : list(info.get("qa"))) {
			body.append("<h3>").append(html(str(list(qa).get(0)))).append("</h3>\n<p>").append(html(str(list(qa).get(1)))).append("</p>\n");
		}
		for (Map<String, Object> biz : page.startsWith("deals/") ? businesses.values() : Collections.<Map<String, Object>>emptyList()) {
			Map<String, Object> deal = obj(biz.get("deal"));
			if (page.equals("deals/" + deal.get("id"))) {
				title = "Condiciones: " + str(deal.get("title"));
				body.append("<p>Promocion de ").append(html(str(biz.get("name")))).append(", valida del ")
						.append(day(str(deal.get("start")))).append(" al ").append(day(str(deal.get("end")))).append(".</p>\n<ul>\n");
				for (Object term : list(deal.get("terms"))) {
					body.append("<li>").append(html(str(term))).append("</li>\n");
				}
				body.append("</ul>\n");
			}
		}
		return title.isEmpty() ? null : "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>\n<body><h1>"
				+ html(title) + "</h1>\n" + body + "</body></html>\n";
	}

	private static String day(String iso) {
		OffsetDateTime time = OffsetDateTime.parse(iso);
		return String.format("%02d/%02d/%d", time.getDayOfMonth(), time.getMonthValue(), time.getYear());
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- Google reverse geocoding ----

	Map<String, Object> reverseGeocode(String latlng) {
		String[] parts = latlng.split(",");
		double lat = parts.length == 2 ? num(parts[0], Double.NaN) : Double.NaN, lon = parts.length == 2 ? num(parts[1], Double.NaN) : Double.NaN;
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			return of("status", "INVALID_REQUEST", "results", new ArrayList<Object>(), "error_message", "Invalid request. Invalid 'latlng' parameter.");
		}
		// Google's service can return several results, from street address up to country; this
		// stub returns at most one, built from the nearest known place within 100 km.
		Map<String, Object> place = nearestPlace(lat, lon);
		if (place == null || km(new double[] { lat, lon }, place) > 100) {
			return of("status", "ZERO_RESULTS", "results", new ArrayList<Object>());
		}
		Map<String, Object> town = town(place);
		List<Object> components = new ArrayList<Object>();
		if (town != place) {
			components.add(component(str(place.get("name")), "neighborhood"));
		}
		components.add(component(str(town.get("name")), "locality"));
		components.add(component(str(place.get("admin2")), "administrative_area_level_2"));
		components.add(component(str(place.get("admin1")), "administrative_area_level_1"));
		components.add(component(str(data.get("country")), "country"));
		components.add(component(str(place.get("postcode")), "postal_code"));
		String formatted = str(town.get("name")) + ", " + str(place.get("admin1")) + ", " + str(data.get("country"));
		// Google's results also carry a geometry viewport, which this stub leaves out, and their
		// place_id is an opaque token for the Places API rather than a string built from the
		// place's id.
		return of("status", "OK", "results", Arrays.asList(of("address_components", components, "formatted_address", formatted,
				"geometry", of("location", of("lat", place.get("lat"), "lng", place.get("lon")), "location_type", "APPROXIMATE"),
				"place_id", "standin-" + place.get("id"), "types", Arrays.asList("locality", "political"))));
	}

	private static Map<String, Object> component(String name, String type) {
		// Google gives shortened short names for some components, such as the two-letter ISO code
		// for a country; this stub repeats the long name.
		return of("long_name", name, "short_name", name, "types", "postal_code".equals(type) ? Arrays.asList(type) : Arrays.asList(type, "political"));
	}

}
