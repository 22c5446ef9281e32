package com.quadetix.genone.pame.model;

/**
 * One department of a type-8 form field (form_event_place_list_department).
 */
public class DepartmentModel {
    public String dept_id, department_name, fepro_id, order;

    public DepartmentModel(String dept_id, String department_name, String fepro_id, String order) {
        this.dept_id = dept_id;
        this.department_name = department_name;
        this.fepro_id = fepro_id;
        this.order = order;
    }

    public String getDept_id() {
        return dept_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getFepro_id() {
        return fepro_id;
    }

    public String getOrder() {
        return order;
    }
}
