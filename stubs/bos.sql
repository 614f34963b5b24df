-- Stand-in data for the platform's users and message center; runs on each connection.
create table if not exists bos_user (id bigint primary key, phone varchar(20), usertype varchar(10), org bigint);
merge into bos_user key (id) values
    (5, '13800000005', '1', 100),
    (7, '13800000007', '2', 100),
    (9, '13800000009', '2', 200),
    (11, '13800000011', '3', 200);
create table if not exists bos_message (id bigint auto_increment primary key, title varchar(200) not null,
    content varchar(2000), type varchar(50), notifytype varchar(50), params varchar(2000), toall boolean,
    userids varchar(2000));
