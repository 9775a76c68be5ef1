package com.WeltaNia.Models;

import java.util.List;

/** Gson model of the API's RemitterDetails answer: data.remitter and data.beneficiary. */
public class RemitterDetails {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private RemitterBean remitter;
        private List<BeneficiaryBean> beneficiary;

        public RemitterBean getRemitter() {
            return remitter;
        }

        public List<BeneficiaryBean> getBeneficiary() {
            return beneficiary;
        }

        public static class RemitterBean {

            private String is_verified;

            public String getIs_verified() {
                return is_verified;
            }
        }

        /** One beneficiary of the remitter; the screens here only cache the list. */
        public static class BeneficiaryBean {
        }
    }
}
