package com.samsung.knox.user.vo;

import com.samsung.knox.user.entity.Employee;

import lombok.Data;

/**
 * Reply of the remote employee directory.
 */
@Data
public class EmployeeVO {
    private Employee[] employees;
}
