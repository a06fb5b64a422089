/*
 * API answer whose data field carries the list of sources.
 */
package com.veltera.mangatoonreader.entity;

import java.util.List;

public class SourceResponse extends BaseResponse<List<Source>> {
}
