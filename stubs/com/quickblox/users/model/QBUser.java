// Stands for the QuickBlox SDK's QBUser: a chat account.
package com.quickblox.users.model;

public class QBUser {
    private Integer id;
    private String login, password, email, phone, fullName;

    public QBUser() {}

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
}
