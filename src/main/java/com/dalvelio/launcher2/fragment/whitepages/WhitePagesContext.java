/*
 * Picks, from the search type in a WPSearchCriteria, one of three strategies that word a
 * white-pages search for display as a progress message and a title. The constructor chooses Name,
 * Address or Phone once, and getMessage and getTitle delegate to that choice. The strategies are
 * inner classes, so on each call they read the enclosing criteria field.
 */
package com.dalvelio.launcher2.fragment.whitepages;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.models.whitepages.WPSearchCriteria;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.ymaclient.request.whitepages.YMAWhitePagesSearchRequest;

public class WhitePagesContext {
    public static final String CONTEXT = "context";
    private WPSearchCriteria criteria;

    public WhitePagesContext(WPSearchCriteria criteria) {
        this.criteria = criteria;
        // The criteria must be non-null and carry one of these three search types; otherwise
        // strategy stays unset and getMessage and getTitle have nothing to delegate to.
        if (YMAWhitePagesSearchRequest.SearchType.NAME.equals(criteria.getSearchType())) {
            strategy = new Name();
        }
        else if (YMAWhitePagesSearchRequest.SearchType.ADDRESS.equals(criteria.getSearchType())) {
            strategy = new Address();
        }
        else if (YMAWhitePagesSearchRequest.SearchType.PHONE.equals(criteria.getSearchType())) {
            strategy = new Phone();
        }
    }

    interface SearchTypeStrategy {
        String getMessage();
        String getTitle();
    }

    private SearchTypeStrategy strategy;
    
    /**
     * Private constructors mean only the enclosing class creates the strategies.
     */
    class Name implements SearchTypeStrategy {
        private Name() {}

        @Override public String getMessage() {
            final String name = criteria.getName();
            final String location = criteria.getWhere();
            
            // A blank location selects the one-argument string. For example, name "Smith" with no
            // location gives the no-location text, while adding "Leeds" uses the two-argument
            // location string.
            return StringUtils.isBlank(location) ? AppUtils.formatString(R.string.searching_name_for_no_location, name) : AppUtils.formatString(R.string.searching_name_for_location,
                    name, location);
        }

        @Override public String getTitle() {
            return criteria.getName();
        }
    }

    class Address implements SearchTypeStrategy {
        private Address() {}

        @Override public String getMessage() {
            // The street and number are joined with one space, so "High Street" and "12" become
            // "High Street 12". The same text serves as the title.
            final String street = criteria.getStreet() + " " + criteria.getNumber();
            final String location = criteria.getWhere();
            
            return StringUtils.isBlank(location) ? AppUtils.formatString(R.string.searching_address_for_no_location, street) : 
                    AppUtils.formatString(R.string.searching_address_for_location, street, location);
        }

        @Override public String getTitle() {
            return criteria.getStreet() + " " + criteria.getNumber();
        }
    }

    class Phone implements SearchTypeStrategy {
        private Phone() {}

        /**
         * A phone search uses only the number, with no location variant.
         */
        @Override public String getMessage() {
            return AppUtils.formatString(R.string.searching_phone, criteria.getPhone());
        }

        @Override public String getTitle() {
            return criteria.getPhone();
        }
    }

    public String getMessage() {
        return strategy.getMessage();
    }

    public String getTitle() {
        return strategy.getTitle();
    }
}
