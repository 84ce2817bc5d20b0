package com.samsung.knox.user.vo;

import com.samsung.knox.user.entity.Title;

import lombok.Data;

/**
 * Reply of the remote employee directory.
 */
@Data
public class TitleVO {
    private Title[] titles;
}
