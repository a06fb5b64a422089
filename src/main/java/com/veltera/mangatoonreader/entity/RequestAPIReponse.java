/*
 * Parses the endpoint file into a BaseResponse whose data is an EndPoint holding the Android and
 * iOS URLs, both still Base64 encoded.
 */
package com.veltera.mangatoonreader.entity;

/**
 * The endpoint file. Both URLs are Base64 encoded.
 */
public class RequestAPIReponse extends BaseResponse<RequestAPIReponse.EndPoint> {

    public static class EndPoint {
        private String endPoint;
        private String endPointIOS;

        public String getEndPoint() {
            return endPoint;
        }

        public String getEndPointIOS() {
            return endPointIOS;
        }
    }
}
