package com.dortevex.ota.vo;

import com.dortevex.base.vo.BaseVo;

/**
 * The answer of a version check; its response is a CheckUpdateResponse.
 */
public class CheckUpdateVo extends BaseVo {
}
