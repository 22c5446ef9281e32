package com.quadetix.genone.pame.model;

/**
 * One staff account of a place, as listed by load_user_staff.
 */
public class UserStaffModel {
    public String staff_id, place_id, name, username, password, role, created_at, updated_at;

    public UserStaffModel(String staff_id, String place_id, String name, String username, String password, String role, String created_at, String updated_at) {
        this.staff_id = staff_id;
        this.place_id = place_id;
        this.name = name;
        this.username = username;
        this.password = password;
        this.role = role;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getStaff_id() {
        return staff_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRole() {
        return role;
    }
}
