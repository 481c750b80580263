/*
 * Distinct integer codes, 1 through 7, one per page type constant.
 */
package cn.dalrelix.taxrefund.base;

public interface WebType {
    int RefundProcess = 1;
    int Problems = 2;
    int RefundPolicy = 3;
    int About = 4;
    int GetExamples = 5;
    int VersionDes = 6;
    int ServiceContacts = 7;
}
