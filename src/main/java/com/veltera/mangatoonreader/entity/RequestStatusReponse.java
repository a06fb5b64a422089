package com.veltera.mangatoonreader.entity;

/**
 * The status file: the development flag and the default language code.
 */
public class RequestStatusReponse extends BaseResponse<RequestStatusReponse.Status> {

    public static class Status {
        private Boolean development;
        private String language;

        public Boolean getDevelopment() {
            return development;
        }

        public String getLanguage() {
            return language;
        }
    }
}
