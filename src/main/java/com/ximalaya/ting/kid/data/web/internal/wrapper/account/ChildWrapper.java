/*
 * Converts a child profile from a response into a domain Child, combining both age group ids into
 * one AgeGroup.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;

public class ChildWrapper implements Convertible<Child> {

    public long id;
    public long ageGroupId;
    public long newAgeGroupId;
    public String logoPic;
    public String nickName;
    public int sex;
    public String birthday;


    @Override
    public Child convert() {
        Child child = new Child();
        // Sex codes map as follows: 1 gives Male, 2 gives Female, and any other value, such as 0,
        // gives Unknown. The setters act on the same child object that is returned below.
        child.setAgeGroup(new AgeGroup(ageGroupId, newAgeGroupId, null))
                .setId(id)
                .setName(nickName)
                .setAvatar(logoPic)
                .setSex(sex == 1 ? Child.Sex.Male : sex == 2 ? Child.Sex.Female : Child.Sex.Unknown)
                .setBirthday(birthday);
        return child;
    }
}
