package com.rallavik.app.main.entity.v2;

/**
 * A major's admission plan at a college: the major (specialty, with its id), how many it admits
 * (enrollment) and the subjects it requires (selection_requirement).
 */
public class EnrollmentBean {
    /**
     * An id absent from the data reads as 0. enrollment is text and is parsed before any
     * arithmetic.
     */
    private int specialty_id;
    private String specialty;
    private String enrollment;
    private String selection_requirement;

    public int getSpecialty_id() {
        return specialty_id;
    }

    public void setSpecialty_id(int specialty_id) {
        this.specialty_id = specialty_id;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(String enrollment) {
        this.enrollment = enrollment;
    }

    public String getSelection_requirement() {
        return selection_requirement;
    }

    public void setSelection_requirement(String selection_requirement) {
        this.selection_requirement = selection_requirement;
    }
}
