/*
 * Holds one installation record (policy, appointment address, driver, vehicle, installer, device
 * and installation status) as a Gson-mapped bean, each field bound to the JSON key given in its
 * @SerializedName. Gson reads and writes the private fields directly by reflection, so the null
 * substitutions in the getters never reach the JSON; they only shape what Java callers see. String
 * getters and many Object getters turn a null field into the text "not available", Integer getters
 * turn it into -1, and the Boolean getters, passedID and the remaining Object getters pass null
 * through. Setters store their argument unchecked, and no call order is required: on a freshly
 * built instance every field is null, so each getter returns its fallback.
 */
package com.galvora.imainstallation.Utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstallationClass {

    @SerializedName("policyGuid")
    @Expose
    private String policyGuid;
    @SerializedName("policyNumber")
    @Expose
    private String policyNumber;
    /**
     * Declared as Object, so Gson stores whatever JSON type arrives: a String for a JSON string, a
     * Double for any JSON number (even 12 becomes 12.0), a Boolean, or a map or list for nested
     * JSON. The other Object-typed fields below behave the same way.
     */
    @SerializedName("deviceImei")
    @Expose
    private Object deviceImei;
    @SerializedName("appointmentId")
    @Expose
    private Integer appointmentId;
    @SerializedName("appointmentType")
    @Expose
    private Integer appointmentType;
    @SerializedName("appointmentDate")
    @Expose
    private String appointmentDate;
    @SerializedName("appointmentTimeslot")
    @Expose
    private Boolean appointmentTimeslot;
    @SerializedName("appointmentAddress1")
    @Expose
    private String appointmentAddress1;
    @SerializedName("appointmentAddress2")
    @Expose
    private String appointmentAddress2;
    @SerializedName("appointmentAddress21")
    @Expose
    private String appointmentAddress21;
    @SerializedName("appointmentCity")
    @Expose
    private String appointmentCity;
    @SerializedName("appointmentCounty")
    @Expose
    private String appointmentCounty;
    @SerializedName("appointmentPostcode")
    @Expose
    private String appointmentPostcode;
    @SerializedName("appointmentTelephone")
    @Expose
    private String appointmentTelephone;
    @SerializedName("driverFirstname")
    @Expose
    private String driverFirstname;
    @SerializedName("driverLastname")
    @Expose
    private String driverLastname;
    @SerializedName("driverTelephone")
    @Expose
    private String driverTelephone;
    @SerializedName("appointmentStatusType")
    @Expose
    private String appointmentStatusType;
    @SerializedName("vehicleMake")
    @Expose
    private String vehicleMake;
    @SerializedName("vehicleModel")
    @Expose
    private String vehicleModel;
    @SerializedName("vehicleGuid")
    @Expose
    private String vehicleGuid;
    @SerializedName("vehiclesRegistration")
    @Expose
    private String vehiclesRegistration;
    @SerializedName("installerName")
    @Expose
    private String installerName;
    @SerializedName("installerPostcode")
    @Expose
    private String installerPostcode;
    @SerializedName("installerType")
    @Expose
    private String installerType;
    @SerializedName("deviceId")
    @Expose
    private Object deviceId;
    @SerializedName("deviceEmployeeId")
    @Expose
    private Object deviceEmployeeId;
    @SerializedName("deviceOSVersion")
    @Expose
    private Object deviceOSVersion;
    @SerializedName("deviceString")
    @Expose
    private Object deviceString;
    @SerializedName("deviceTimestamp")
    @Expose
    private Object deviceTimestamp;
    @SerializedName("deviceSerialno")
    @Expose
    private Object deviceSerialno;
    @SerializedName("deviceSIMTel")
    @Expose
    private Object deviceSIMTel;
    @SerializedName("deviceRecorderid")
    @Expose
    private Object deviceRecorderid;
    @SerializedName("deviceICCID")
    @Expose
    private Object deviceICCID;
    @SerializedName("deviceMSISDN")
    @Expose
    private Object deviceMSISDN;
    @SerializedName("deviceCreatedDate")
    @Expose
    private Object deviceCreatedDate;
    @SerializedName("deviceCreatedBy")
    @Expose
    private Object deviceCreatedBy;
    @SerializedName("deviceUpdatedDate")
    @Expose
    private Object deviceUpdatedDate;
    @SerializedName("deviceUpdatedBy")
    @Expose
    private Object deviceUpdatedBy;
    @SerializedName("deviceIsArchived")
    @Expose
    private Object deviceIsArchived;
    @SerializedName("deviceStatus")
    @Expose
    private Object deviceStatus;
    @SerializedName("deviceReason")
    @Expose
    private Object deviceReason;
    @SerializedName("devicePolicyId")
    @Expose
    private Object devicePolicyId;
    @SerializedName("deviceVehicleId")
    @Expose
    private Object deviceVehicleId;
    @SerializedName("deviceSimStatus")
    @Expose
    private Object deviceSimStatus;
    @SerializedName("deviceProductTypeId")
    @Expose
    private Object deviceProductTypeId;
    @SerializedName("deviceShipmentStatusId")
    @Expose
    private Object deviceShipmentStatusId;
    @SerializedName("deviceType")
    @Expose
    private Object deviceType;
    @SerializedName("deviceDriverId")
    @Expose
    private Object deviceDriverId;
    @SerializedName("deviceDeactivated")
    @Expose
    private Object deviceDeactivated;
    @SerializedName("deviceDateOfLot")
    @Expose
    private Object deviceDateOfLot;
    @SerializedName("deviceObjectType")
    @Expose
    private Object deviceObjectType;
    @SerializedName("deviceObjectId")
    @Expose
    private Object deviceObjectId;
    /**
     * Integer rather than int, so an absent key leaves the field null and the getter can tell that
     * apart from a real value.
     */
    @SerializedName("installationId")
    @Expose
    private Integer installationId;
    @SerializedName("installationStatusID")
    @Expose
    private Integer installationStatusID;
    /**
     * Stored as Integer, but getPassedID returns it as a String.
     */
    @SerializedName("passedID")
    @Expose
    private Integer passedID;
    /**
     * Boolean wrappers keep null for a missing key; getIsArchived and getIsActive pass that null
     * on instead of substituting a default.
     */
    @SerializedName("isArchived")
    @Expose
    private Boolean isArchived;


    @SerializedName("isActive")
    @Expose
    private Boolean isActive;


    /**
     * Returns the stored GUID, or "not available" when the field is null. A stored value that
     * happens to be the text "not available" looks the same to callers as a missing one.
     */
    public String getPolicyGuid() {
        if (policyGuid != null) {
            return policyGuid;
        } else {
            return "not available";
        }
    }

    /**
     * Accepts null; a later getPolicyGuid call then reports "not available" rather than null.
     */
    public void setPolicyGuid(String policyGuid) {

        this.policyGuid = policyGuid;
    }

    public String getPolicyNumber() {
        if (policyNumber != null) {
            return policyNumber;
        } else {
            return "not available";
        }
    }

    public void setPolicyNumber(String policyNumber) {

        this.policyNumber = policyNumber;
    }

    /**
     * The result is either the value Gson stored (any of the Object types noted on the field) or
     * the String "not available", so a caller that casts must check with instanceof first. For
     * example, a JSON number 3.5E14 comes back as a Double, while a missing key comes back as a
     * String.
     */
    public Object getDeviceImei() {
        if (deviceImei != null) {
            return deviceImei;
        } else {
            return "not available";
        }
    }

    public void setDeviceImei(Object deviceImei) {

        this.deviceImei = deviceImei;
    }

    /**
     * Maps a null field to -1. A stored value of -1 is therefore indistinguishable from "no
     * appointment id", so callers testing for absence should compare with -1, not with null.
     */
    public Integer getAppointmentId() {
        if (appointmentId != null) {
            return appointmentId;
        } else {
            return -1;
        }
    }

    public void setAppointmentId(Integer appointmentId) {

        this.appointmentId = appointmentId;
    }

    public Integer getAppointmentType() {
        if (appointmentType != null) {
            return appointmentType;
        } else {
            return -1;
        }
    }

    public void setAppointmentType(Integer appointmentType) {

        this.appointmentType = appointmentType;
    }

    public String getAppointmentDate() {
        if (appointmentDate != null) {
            return appointmentDate;
        } else {
            return "not available";
        }
    }

    public void setAppointmentDate(String appointmentDate) {

        this.appointmentDate = appointmentDate;
    }

    /**
     * Both branches return the field, so null comes straight through; unboxing the result into a
     * boolean throws NullPointerException when the key was absent.
     */
    public Boolean getAppointmentTimeslot() {
        if (appointmentTimeslot != null) {
            return appointmentTimeslot;
        } else {
            return null;
        }
    }

    public void setAppointmentTimeslot(Boolean appointmentTimeslot) {

        this.appointmentTimeslot = appointmentTimeslot;
    }

    /**
     * The address, city, county, postcode and telephone getters below all apply the same
     * null-to-"not available" rule, so their results are never null and can be printed or
     * concatenated without a check.
     */
    public String getAppointmentAddress1() {
        if (appointmentAddress1 != null) {
            return appointmentAddress1;
        } else {
            return "not available";
        }
    }

    public void setAppointmentAddress1(String appointmentAddress1) {

        this.appointmentAddress1 = appointmentAddress1;
    }

    public String getAppointmentAddress2() {
        if (appointmentAddress2 != null) {
            return appointmentAddress2;
        } else {
            return "not available";
        }
    }

    public void setAppointmentAddress2(String appointmentAddress2) {

        this.appointmentAddress2 = appointmentAddress2;
    }

    /**
     * appointmentAddress21 has its own JSON key and field, independent of appointmentAddress2;
     * setting one never changes the other.
     */
    public String getAppointmentAddress21() {
        if (appointmentAddress21 != null) {
            return appointmentAddress21;
        } else {
            return "not available";
        }
    }

    public void setAppointmentAddress21(String appointmentAddress21) {

        this.appointmentAddress21 = appointmentAddress21;
    }

    public String getAppointmentCity() {
        if (appointmentCity != null) {
            return appointmentCity;
        } else {
            return "not available";
        }
    }

    public void setAppointmentCity(String appointmentCity) {

        this.appointmentCity = appointmentCity;
    }

    public String getAppointmentCounty() {
        if (appointmentCounty != null) {
            return appointmentCounty;
        } else {
            return "not available";
        }
    }

    public void setAppointmentCounty(String appointmentCounty) {

        this.appointmentCounty = appointmentCounty;
    }

    public String getAppointmentPostcode() {
        if (appointmentPostcode != null) {
            return appointmentPostcode;
        } else {
            return "not available";
        }
    }

    public void setAppointmentPostcode(String appointmentPostcode) {

        this.appointmentPostcode = appointmentPostcode;
    }

    public String getAppointmentTelephone() {
        if (appointmentTelephone != null) {
            return appointmentTelephone;
        } else {
            return "not available";
        }
    }

    public void setAppointmentTelephone(String appointmentTelephone) {

        this.appointmentTelephone = appointmentTelephone;
    }

    /**
     * Driver name and telephone getters follow the same "not available" fallback, so a record with
     * no driver still yields non-null text for each.
     */
    public String getDriverFirstname() {

        if (driverFirstname != null) {
            return driverFirstname;
        } else {
            return "not available";
        }
    }

    public void setDriverFirstname(String driverFirstname) {

        this.driverFirstname = driverFirstname;
    }

    public String getDriverLastname() {
        if (driverLastname != null) {
            return driverLastname;
        } else {
            return "not available";
        }
    }

    public void setDriverLastname(String driverLastname) {

        this.driverLastname = driverLastname;
    }

    public String getDriverTelephone() {
        if (driverTelephone != null) {
            return driverTelephone;
        } else {
            return "not available";
        }
    }

    public void setDriverTelephone(String driverTelephone) {

        this.driverTelephone = driverTelephone;
    }

    public String getAppointmentStatusType() {

        if (appointmentStatusType != null) {
            return appointmentStatusType;
        } else {
            return "not available";
        }
    }

    public void setAppointmentStatusType(String appointmentStatusType) {

        this.appointmentStatusType = appointmentStatusType;
    }

    /**
     * Vehicle and installer getters likewise never return null; an empty string from JSON is not
     * null and is returned as it is.
     */
    public String getVehicleMake() {
        if (vehicleMake != null) {
            return vehicleMake;
        } else {
            return "not available";
        }
    }

    public void setVehicleMake(String vehicleMake) {

        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        if (vehicleModel != null) {
            return vehicleModel;
        } else {
            return "not available";
        }
    }

    public void setVehicleModel(String vehicleModel) {

        this.vehicleModel = vehicleModel;
    }

    public String getVehicleGuid() {
        if (vehicleGuid != null) {
            return vehicleGuid;
        } else {
            return "not available";
        }
    }

    public void setVehicleGuid(String vehicleGuid) {

        this.vehicleGuid = vehicleGuid;
    }

    public String getVehiclesRegistration() {
        if (vehiclesRegistration != null) {
            return vehiclesRegistration;
        } else {
            return "not available";
        }
    }

    public void setVehiclesRegistration(String vehiclesRegistration) {

        this.vehiclesRegistration = vehiclesRegistration;
    }

    public String getInstallerName() {
        if (installerName != null) {
            return installerName;
        } else {
            return "not available";
        }
    }

    public void setInstallerName(String installerName) {

        this.installerName = installerName;
    }

    public String getInstallerPostcode() {
        if (installerPostcode != null) {
            return installerPostcode;
        } else {
            return "not available";
        }
    }

    public void setInstallerPostcode(String installerPostcode) {

        this.installerPostcode = installerPostcode;
    }

    public String getInstallerType() {
        if (installerType != null) {
            return installerType;
        } else {
            return "not available";
        }
    }

    public void setInstallerType(String installerType) {

        this.installerType = installerType;
    }

    /**
     * Falls back to "not available" like getDeviceImei, so the result may be a String even when
     * real device ids arrive as JSON numbers (Double).
     */
    public Object getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        } else {
            return "not available";
        }
    }

    public void setDeviceId(Object deviceId) {

        this.deviceId = deviceId;
    }

    /**
     * Unlike getDeviceId, returns the raw field, so a missing key yields null here; the same holds
     * for the other device getters that simply return their field.
     */
    public Object getDeviceEmployeeId() {
        return deviceEmployeeId;
    }

    public void setDeviceEmployeeId(Object deviceEmployeeId) {

        this.deviceEmployeeId = deviceEmployeeId;
    }

    public Object getDeviceOSVersion() {
        return deviceOSVersion;
    }

    public void setDeviceOSVersion(Object deviceOSVersion) {

        this.deviceOSVersion = deviceOSVersion;
    }

    public Object getDeviceString() {
        return deviceString;
    }

    public void setDeviceString(Object deviceString) {

        this.deviceString = deviceString;
    }

    public Object getDeviceTimestamp() {
        return deviceTimestamp;
    }

    public void setDeviceTimestamp(Object deviceTimestamp) {

        this.deviceTimestamp = deviceTimestamp;
    }

    public Object getDeviceSerialno() {
        return deviceSerialno;
    }

    public void setDeviceSerialno(Object deviceSerialno) {

        this.deviceSerialno = deviceSerialno;
    }

    public Object getDeviceSIMTel() {
        return deviceSIMTel;
    }

    public void setDeviceSIMTel(Object deviceSIMTel) {

        this.deviceSIMTel = deviceSIMTel;
    }

    public Object getDeviceRecorderid() {
        return deviceRecorderid;
    }

    public void setDeviceRecorderid(Object deviceRecorderid) {

        this.deviceRecorderid = deviceRecorderid;
    }

    /**
     * ICCID and MSISDN substitute "not available" on null, matching getDeviceImei.
     */
    public Object getDeviceICCID() {
        if (deviceICCID != null) {
            return deviceICCID;
        } else {
            return "not available";
        }
    }

    public void setDeviceICCID(Object deviceICCID) {

        this.deviceICCID = deviceICCID;
    }

    public Object getDeviceMSISDN() {
        if (deviceMSISDN != null) {
            return deviceMSISDN;
        } else {
            return "not available";
        }
    }

    public void setDeviceMSISDN(Object deviceMSISDN) {

        this.deviceMSISDN = deviceMSISDN;
    }

    /**
     * The created date and creator fall back to "not available", whereas getDeviceUpdatedDate and
     * getDeviceUpdatedBy below return null for a missing value.
     */
    public Object getDeviceCreatedDate() {
        if (deviceCreatedDate != null) {
            return deviceCreatedDate;
        } else {
            return "not available";
        }
    }

    public void setDeviceCreatedDate(Object deviceCreatedDate) {

        this.deviceCreatedDate = deviceCreatedDate;
    }

    public Object getDeviceCreatedBy() {
        if (deviceCreatedBy != null) {
            return deviceCreatedBy;
        } else {
            return "not available";
        }
    }

    public void setDeviceCreatedBy(Object deviceCreatedBy) {

        this.deviceCreatedBy = deviceCreatedBy;
    }

    /**
     * Returns null when unset, with no substitution.
     */
    public Object getDeviceUpdatedDate() {
        return deviceUpdatedDate;
    }

    public void setDeviceUpdatedDate(Object deviceUpdatedDate) {

        this.deviceUpdatedDate = deviceUpdatedDate;
    }

    public Object getDeviceUpdatedBy() {
        return deviceUpdatedBy;
    }

    public void setDeviceUpdatedBy(Object deviceUpdatedBy) {

        this.deviceUpdatedBy = deviceUpdatedBy;
    }

    /**
     * May return a Boolean from JSON, or the String "not available" when absent, so a caller must
     * not cast straight to Boolean. Compare getIsArchived, which returns null in the same
     * situation.
     */
    public Object getDeviceIsArchived() {
        if (deviceIsArchived != null) {
            return deviceIsArchived;
        } else {
            return "not available";
        }
    }

    public void setDeviceIsArchived(Object deviceIsArchived) {

        this.deviceIsArchived = deviceIsArchived;
    }

    /**
     * Status and SIM status both substitute "not available"; the stored value keeps whatever JSON
     * type Gson produced.
     */
    public Object getDeviceStatus() {
        if (deviceStatus != null) {
            return deviceStatus;
        } else {
            return "not available";
        }
    }

    public void setDeviceStatus(Object deviceStatus) {

        this.deviceStatus = deviceStatus;
    }

    /**
     * Reason and policy id are returned raw and may be null.
     */
    public Object getDeviceReason() {
        return deviceReason;
    }

    public void setDeviceReason(Object deviceReason) {

        this.deviceReason = deviceReason;
    }

    public Object getDevicePolicyId() {
        return devicePolicyId;
    }

    public void setDevicePolicyId(Object devicePolicyId) {

        this.devicePolicyId = devicePolicyId;
    }

    /**
     * Substitutes "not available" on null, while getDevicePolicyId above does not, so the two ids
     * need different absence checks.
     */
    public Object getDeviceVehicleId() {
        if (deviceVehicleId != null) {
            return deviceVehicleId;
        } else {
            return "not available";
        }
    }

    public void setDeviceVehicleId(Object deviceVehicleId) {

        this.deviceVehicleId = deviceVehicleId;
    }

    public Object getDeviceSimStatus() {
        if (deviceSimStatus != null) {
            return deviceSimStatus;
        } else {
            return "not available";
        }
    }

    public void setDeviceSimStatus(Object deviceSimStatus) {

        this.deviceSimStatus = deviceSimStatus;
    }

    /**
     * Product type, shipment status and device type are returned raw and may be null; numeric
     * values arrive as Double.
     */
    public Object getDeviceProductTypeId() {
        return deviceProductTypeId;
    }

    public void setDeviceProductTypeId(Object deviceProductTypeId) {

        this.deviceProductTypeId = deviceProductTypeId;
    }

    public Object getDeviceShipmentStatusId() {
        return deviceShipmentStatusId;
    }

    public void setDeviceShipmentStatusId(Object deviceShipmentStatusId) {

        this.deviceShipmentStatusId = deviceShipmentStatusId;
    }

    public Object getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Object deviceType) {

        this.deviceType = deviceType;
    }

    /**
     * Substitutes "not available" on null, like getDeviceVehicleId.
     */
    public Object getDeviceDriverId() {

        if (deviceDriverId != null) {
            return deviceDriverId;
        } else {
            return "not available";
        }
    }

    public void setDeviceDriverId(Object deviceDriverId) {

        this.deviceDriverId = deviceDriverId;
    }

    /**
     * Deactivated, date of lot and the object type and id getters below return the field
     * unchanged, null included.
     */
    public Object getDeviceDeactivated() {
        return deviceDeactivated;
    }

    public void setDeviceDeactivated(Object deviceDeactivated) {

        this.deviceDeactivated = deviceDeactivated;
    }

    public Object getDeviceDateOfLot() {
        return deviceDateOfLot;
    }

    public void setDeviceDateOfLot(Object deviceDateOfLot) {

        this.deviceDateOfLot = deviceDateOfLot;
    }

    public Object getDeviceObjectType() {
        return deviceObjectType;
    }

    public void setDeviceObjectType(Object deviceObjectType) {

        this.deviceObjectType = deviceObjectType;
    }

    public Object getDeviceObjectId() {
        return deviceObjectId;
    }

    public void setDeviceObjectId(Object deviceObjectId) {

        this.deviceObjectId = deviceObjectId;
    }

    /**
     * Returns -1 when unset. Since the field is an Integer, a real id of -1 cannot be told apart
     * from a missing one.
     */
    public Integer getInstallationId() {
        if (installationId != null) {
            return installationId;
        } else {
            return -1;
        }
    }

    public void setInstallationId(Integer installationId) {

        this.installationId = installationId;
    }

    /**
     * Same -1 fallback as getInstallationId.
     */
    public Integer getInstallationStatusID() {
        if (installationStatusID != null) {
            return installationStatusID;
        } else {
            return -1;
        }
    }

    public void setInstallationStatusID(Integer installationStatusID) {

        this.installationStatusID = installationStatusID;
    }

    /**
     * Converts the stored Integer to text by concatenating it with an empty string, which calls
     * Integer.toString: a stored 42 returns "42", a stored -7 returns "-7". A null field returns
     * null rather than the text "null", because the concatenation happens only in the non-null
     * branch.
     */
    public String getPassedID() {
        if (passedID != null) {
            return passedID + "";
        } else {
            return null;
        }
    }

    /**
     * Takes an Integer while the getter returns a String, so code that copies this value between
     * two instances must convert it back with Integer.valueOf, which throws NumberFormatException
     * on non-numeric text.
     */
    public void setPassedID(Integer passedID) {

        this.passedID = passedID;
    }

    /**
     * Both branches return the field, so null passes through; unboxing it into a boolean throws
     * NullPointerException.
     */
    public Boolean getIsArchived() {
        if (isArchived != null) {
            return isArchived;
        } else {
            return null;
        }
    }

    public void setIsArchived(Boolean isArchived) {

        this.isArchived = isArchived;
    }

    /**
     * Returns null when isActive was never set, just like getIsArchived.
     */
    public Boolean getIsActive() {
        if (isActive != null) {
            return isActive;
        } else {
            return null;
        }
    }

    /**
     * Stores its argument in isActive, even though the parameter is named isArchived; the
     * isArchived field is not touched.
     */
    public void setIsActive(Boolean isArchived) {

        this.isActive = isArchived;
    }

}
