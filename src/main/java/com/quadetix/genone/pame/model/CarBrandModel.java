package com.quadetix.genone.pame.model;

/**
 * One car brand from the z_car_brand list in the form config: id, name, display order and the
 * image name. CarBrandAdapter picks the logo by id.
 */
public class CarBrandModel {
    String id;
    String name;
    String order;
    String image;

    public CarBrandModel(String id, String name, String order, String image) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
