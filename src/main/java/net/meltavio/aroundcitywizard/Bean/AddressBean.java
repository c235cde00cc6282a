/*
 * Nested holders for the three levels of the place list (a province, its cities and their areas),
 * each exposing getters only.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of assets/region.json: [{label, children: [{label, children: [{label}]}]}].
 */
public class AddressBean {
    private String label = "";
    /**
     * Starts as an empty list, so a province without cities yields zero iterations instead of
     * null.
     */
    private List<CityBean> children = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public List<CityBean> getChildren() {
        return children;
    }

    public static class CityBean {
        private String label = "";
        private List<AreaBean> children = new ArrayList<>();

        public String getLabel() {
            return label;
        }

        public List<AreaBean> getChildren() {
            return children;
        }

        /**
         * Innermost level: an area has a label and no children.
         */
        public static class AreaBean {
            private String label = "";

            public String getLabel() {
                return label;
            }
        }
    }
}
