package com.samsung.knox.user.vo;

import com.samsung.knox.user.entity.Organization;

import lombok.Data;

/**
 * Reply of the remote employee directory.
 */
@Data
public class OrganizationVO {
    private Organization[] organizations;
}
